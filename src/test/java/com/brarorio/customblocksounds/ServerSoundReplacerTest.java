/*
 * Calls `ServerSoundReplacer.tryReplace` directly with sound packets built from an id, a position
 * and a volume, on a fresh world each test. It checks which nearby block decides whether and how a
 * server sound is replaced. `replace` ties the boolean result to the printed play lines and
 * returns null when the sound is kept.
 */
package com.brarorio.customblocksounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerSoundReplacerTest {
    @TempDir
    Path dir;

    private final class_310 client = class_310.method_1551();

    @BeforeEach
    void newWorld() {
        // Each test starts on an empty world, while the client instance is shared.
        client.field_1687 = new class_638();
    }

    private void block(int x, int y, int z, String state) {
        client.field_1687.setBlock(new class_2338(x, y, z), Main.state(state));
    }

    /** Returns the lines played when the sound is replaced, or null when it is left to the game. */
    private List<String> replace(String sound, double x, double y, double z, float volume) {
        // Pitch 1.0 in the packet means printed pitches come from the rules alone.
        class_2767 packet = new class_2767(new class_6880<>(class_3414.method_47908(class_2960.method_60654(sound))),
                class_3419.field_15245, x, y, z, volume, 1.0f, 0L);
        // A one-element array lets the lambda hand back tryReplace's result.
        boolean[] replaced = new boolean[1];
        List<String> played = TestPacks.printed(() -> replaced[0] = ServerSoundReplacer.tryReplace(client, packet));
        // A replacement must print play lines and a refusal none.
        assertEquals(replaced[0], !played.isEmpty());
        return replaced[0] ? played : null;
    }

    @Test
    void theFirstBlockWhoseGroupMadeTheSoundDecidesItsKind() {
        TestPacks.load(dir, "{"
                + "\"minecraft:glass\": \"type=step, sound=minecraft:block.snow.step\","
                + "\"minecraft:glass\": \"type=place, sound=minecraft:block.snow.place, volume=0.5\","
                + "\"minecraft:glass\": \"type=fall, pitch=2\","
                + "\"minecraft:glass\": \"type=break, sound=minecraft:block.snow.break\","
                + "\"minecraft:grass_block[snowy=true]\": \"type=step, sound=minecraft:block.snow.step\"}");
        block(0, 64, 0, "minecraft:stone");
        block(0, 65, 0, "minecraft:glass");
        // The glass at y 65 decides the step sound, not the stone below it; the volume stays the
        // packet's 0.15 because the rule sets none.
        assertEquals(List.of("play minecraft:block.snow.step block volume=0.15 pitch=1.00 at 0.5 65.1 0.5"),
                replace("minecraft:block.glass.step", 0.5, 65.1, 0.5, 0.15f));
        // The place volume is the packet's 0.8 times the rule's 0.5.
        assertEquals(List.of("play minecraft:block.snow.place block volume=0.40 pitch=1.00 at 0.5 65.5 0.5"),
                replace("minecraft:block.glass.place", 0.5, 65.5, 0.5, 0.8f));
        // The fall rule names no sound, so the glass fall sound stays, now at pitch 2.
        assertEquals(List.of("play minecraft:block.glass.fall block volume=0.50 pitch=2.00 at 0.5 66.0 0.5"),
                replace("minecraft:block.glass.fall", 0.5, 66.0, 0.5, 0.5f));

        // Break and hit sounds are left alone, and so are sounds no block near there makes.
        assertEquals(null, replace("minecraft:block.glass.break", 0.5, 66.0, 0.5, 1.0f));
        // No block near this spot makes grass sounds.
        assertEquals(null, replace("minecraft:block.grass.step", 0.5, 66.0, 0.5, 1.0f));

        // A block without a rule for the sound decides too: the one below it is not tried.
        block(5, 64, 5, "minecraft:grass_block[snowy=true]");
        block(5, 65, 5, "minecraft:grass_block[snowy=false]");
        // The snowy=false grass directly below decides and has no step rule, even though the snowy
        // grass under it has one.
        assertEquals(null, replace("minecraft:block.grass.step", 5.5, 66.0, 5.5, 1.0f));
    }

    @Test
    void soundsAreLeftAloneWithoutRulesOrWorld() {
        block(0, 64, 0, "minecraft:glass");
        TestPacks.load(dir);
        assertFalse(SoundMapManager.INSTANCE.hasRules());
        // The glass is placed but no blockmap is loaded, so nothing is replaced.
        assertEquals(null, replace("minecraft:block.glass.step", 0.5, 65, 0.5, 1.0f));

        TestPacks.load(dir, "{\"minecraft:glass\": \"type=step, volume=0.5\"}");
        assertTrue(replace("minecraft:block.glass.step", 0.5, 65, 0.5, 1.0f) != null);
        client.field_1687 = null;
        // Without a world the sound is kept and no exception escapes.
        assertEquals(null, replace("minecraft:block.glass.step", 0.5, 65, 0.5, 1.0f));
    }
}
