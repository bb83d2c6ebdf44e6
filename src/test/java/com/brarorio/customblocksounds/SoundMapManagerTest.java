/*
 * Checks how the shared `SoundMapManager` singleton parses blockmap.json entries and answers
 * lookups. Each test loads packs through TestPacks.load, which replaces the previous state, then
 * reads the captured log. It also queries overrides by state and kind, the idle and group
 * overrides, and the merged ambient scanner settings.
 */
package com.brarorio.customblocksounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarorio.customblocksounds.SoundMapManager.AmbientConfig;
import com.brarorio.customblocksounds.SoundMapManager.SoundKind;
import com.brarorio.customblocksounds.SoundMapManager.SoundOverride;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundMapManagerTest {
    private static final SoundMapManager MAP = SoundMapManager.INSTANCE;

    @TempDir
    Path dir;

    private static SoundOverride override(String state, SoundKind kind) {
        return MAP.getOverride(Main.state(state), kind);
    }

    private static String soundOf(String state, SoundKind kind) {
        // Throws a NullPointerException when no override exists for that state and kind.
        return override(state, kind).sound().comp_3319().toString();
    }

    @Test
    void invalidEntriesAreSkippedAndTheRestLoad() {
        // Duplicate keys are all read rather than collapsed to the last one. Of the eighteen
        // entries only the final glass step rule is valid.
        String log = TestPacks.load(dir, "{"
                + "\"minecraft:glass[snowy=true\": \"type=break, volume=0.5\","
                + "\"minecraft:grass_block[wet=true]\": \"type=break, volume=0.5\","
                + "\"minecraft:grass_block[snowy=maybe]\": \"type=break, volume=0.5\","
                + "\"minecraft:grass_block[snowy]\": \"type=break, volume=0.5\","
                + "\"minecraft:Not Valid\": \"type=break, volume=0.5\","
                + "\"minecraft:nothing\": \"type=break, volume=0.5\","
                + "\"minecraft:stone\": \"volume=0.5\","
                + "\"minecraft:stone\": \"type=break\","
                + "\"minecraft:stone\": \"type=shatter, volume=0.5\","
                + "\"minecraft:stone\": \"type=hit, volume=17\","
                + "\"minecraft:stone\": \"type=hit, pitch=NaN\","
                + "\"minecraft:stone\": \"type=hit, sound=minecraft:Bad Id\","
                + "\"minecraft:stone\": \"type=idle, volume=0.5, idle_chance=1\","
                + "\"minecraft:stone\": \"type=idle, sound=a:b, idle_pitch_min=2, idle_pitch_max=1\","
                + "\"minecraft:stone\": \"type=idle, sound=a:b, idle_category=blocks\","
                + "\"minecraft:stone\": \"type=idle, sound=a:b, idle_chance=1.5\","
                + "\"minecraft:stone\": \"type=idle, sound=a:b, idle_cluster=2.0\","
                + "\"minecraft:glass\": \"type=step, volume=0.5\"}");
        assertTrue(log.contains("Loaded 1 sound rule(s) from 1 blockmap.json file(s)"), log);
        // Seventeen warnings, exactly one for each rejected entry.
        assertEquals(17, log.lines().filter(line -> line.contains("WARN")).count(), log);
        assertEquals(0.5f, override("minecraft:glass", SoundKind.STEP).volume());
        // None of the idle entries survived.
        assertFalse(MAP.hasIdleSounds());
    }

    @Test
    void typeAliasesAndIdleParametersOnAnotherType() {
        String log = TestPacks.load(dir, "{"
                + "\"minecraft:glass\": \"type=WALK, sound=minecraft:block.stone.step\","
                + "\"minecraft:glass\": \"type=break, volume=0.5, idle_chance=0.5\","
                + "\"minecraft:stone\": \"type=ambient, sound=minecraft:block.stone.hit\"}");
        // WALK is read as the step kind.
        assertEquals("minecraft:block.stone.step", soundOf("minecraft:glass", SoundKind.STEP));
        assertEquals(0.5f, override("minecraft:glass", SoundKind.BREAK).volume());
        assertNull(override("minecraft:glass", SoundKind.BREAK).idle());
        // idle_chance on a break rule only warns: the break rule still loads, with no idle part.
        assertTrue(log.contains("idle_* parameters are only valid with type=idle"), log);
        // type=ambient files the stone rule as an idle override.
        assertEquals("minecraft:block.stone.hit", MAP.getIdleOverride(Main.state("minecraft:stone")).sound().comp_3319().toString());
        // A state with only an idle rule keeps its vanilla sound group.
        assertNull(MAP.getGroupOverride(Main.state("minecraft:stone"), () -> null));
    }

    @Test
    void finerRulesWinWhateverTheOrderAndInheritTheKindsTheyLeaveOut() {
        TestPacks.load(dir, "{"
                + "\"minecraft:grass_block[snowy=true]\": \"type=step, sound=minecraft:block.snow.step\","
                + "\"minecraft:grass_block\": \"type=step, sound=minecraft:block.stone.step\","
                + "\"minecraft:grass_block\": \"type=break, sound=minecraft:block.glass.break\","
                + "\"minecraft:oak_log[axis=x]\": \"type=hit, pitch=1.5\","
                + "\"minecraft:oak_log[ axis = x ]\": \"type=hit, pitch=0.5\"}");
        // The snowy rule wins for step even though it is listed before the block-wide one.
        assertEquals("minecraft:block.snow.step", soundOf("minecraft:grass_block[snowy=true]", SoundKind.STEP));
        // It inherits break from the block-wide rule because it sets none itself.
        assertEquals("minecraft:block.glass.break", soundOf("minecraft:grass_block[snowy=true]", SoundKind.BREAK));
        assertEquals("minecraft:block.stone.step", soundOf("minecraft:grass_block[snowy=false]", SoundKind.STEP));
        // The spaced form names the same state and comes later, so pitch 0.5 replaces 1.5.
        assertEquals(0.5f, override("minecraft:oak_log[axis=x]", SoundKind.HIT).pitch());
        // A rule for axis=x does not reach other axis values.
        assertNull(override("minecraft:oak_log[axis=y]", SoundKind.HIT));
    }

    @Test
    void aValueThatIsNotAStringEndsItsFileButKeepsWhatCameBeforeAndTheOtherFiles() {
        String log = TestPacks.load(dir,
                "{\"minecraft:glass\": \"type=break, volume=0.5\", \"minecraft:stone\": {\"type\": \"break\"},"
                        + " \"minecraft:oak_log\": \"type=break, volume=0.5\"}",
                "{\"minecraft:grass_block\": \"type=break, volume=0.5\"}");
        // The object value stops pack0, yet the glass rule before it is kept and pack1 is still
        // read. The logged count covers only pack1, the one file read to its end.
        assertTrue(log.contains("Failed to read blockmap.json from pack 'pack0'"), log);
        assertTrue(log.contains("Loaded 1 sound rule(s) from 1 blockmap.json file(s)"), log);
        assertNotNull(override("minecraft:glass", SoundKind.BREAK));
        assertNull(override("minecraft:oak_log", SoundKind.BREAK));
        assertNotNull(override("minecraft:grass_block", SoundKind.BREAK));
    }

    @Test
    void ambientEntriesMergeAcrossPacksAndDeriveTheVerticalRadius() {
        TestPacks.load(dir,
                "{\"customblocksounds:ambient\": \"idle_samples=10, idle_radius=20, idle_max_per_second=5\"}",
                "{\" CustomBlockSounds:Ambient \": \"idle_radius=12, idle_max_per_second=0\"}");
        // The spaced, mixed-case key still matches. The later radius 12 wins, its max of 0 leaves
        // the earlier 5, and the third component is derived as 6.
        assertEquals(new AmbientConfig(10, 12, 6, 5), MAP.getAmbientConfig());
        // An ambient entry alone counts as no rule.
        assertFalse(MAP.hasRules());

        TestPacks.load(dir, "{\"customblocksounds:ambient\": \"idle_radius=5\"}");
        // A fresh load keeps no earlier value: samples fall back to 6, radius 5 gives a vertical
        // radius of 4, and with no cap the max is Integer.MAX_VALUE.
        assertEquals(new AmbientConfig(6, 5, 4, Integer.MAX_VALUE), MAP.getAmbientConfig());
    }
}
