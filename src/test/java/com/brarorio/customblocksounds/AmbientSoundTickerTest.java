/*
 * Exercises the ambient idle-sound ticker in process. `played` loads a blockmap that always begins
 * with a dense one-block scanner entry. It places block states, sets the world and a player at the
 * origin on the shared client, ticks `AmbientSoundTicker` three times and captures the printed
 * play lines. The tests then check which block centres sound and with what pitch, volume and
 * category. The filters covered are exposure, clustering, time of day, weather, chance and
 * cooldown.
 */
package com.brarorio.customblocksounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmbientSoundTickerTest {
    /** Every block within one block sideways and four up or down of the player is sampled. */
    private static final String SCANNER = "\"customblocksounds:ambient\": \"idle_samples=700, idle_radius=1\",";

    @TempDir
    Path dir;

    /** Loads the rules into the world with the blocks ("x y z state") set, ticks three times and returns the play lines. */
    private List<String> played(String rules, class_638 world, String... blocks) {
        // Each load replaces the shared sound map, so rules from an earlier call in the same test
        // do not carry over.
        TestPacks.load(dir, "{" + SCANNER + rules + "}");
        for (String block : blocks) {
            // A spec splits on single spaces, so "0 3 0 minecraft:stone" sets stone at (0, 3, 0).
            String[] words = block.split(" ");
            world.setBlock(new class_2338(Integer.parseInt(words[0]), Integer.parseInt(words[1]), Integer.parseInt(words[2])),
                    Main.state(words[3]));
        }
        class_310 client = class_310.method_1551();
        client.field_1687 = world;
        client.field_1724 = new class_746(new class_2338(0, 0, 0));
        return TestPacks.printed(() -> {
            for (int i = 0; i < 3; i++) {
                AmbientSoundTicker.tick(client);
            }
        });
    }

    /** The positions played at in a new world, one per sound. */
    private List<String> playedAt(String rules, class_638 world, String... blocks) {
        // Keeps what follows " at ": "play a:b block volume=1.00 pitch=1.00 at 0.5 1.5 0.5"
        // becomes "0.5 1.5 0.5", the centre of block (0, 1, 0).
        return played(rules, world, blocks).stream().map(line -> line.substring(line.indexOf(" at ") + 4)).toList();
    }

    private List<String> playedAt(String rules, String... blocks) {
        return playedAt(rules, new class_638(), blocks);
    }

    private static void assertOnlyAt(String position, List<String> played) {
        // Requires at least one play, so a filter that silences everything cannot pass with an
        // empty list.
        assertFalse(played.isEmpty());
        played.forEach(at -> assertEquals(position, at));
    }

    @Test
    void exposureFilters() {
        String log = "\"minecraft:oak_log\": \"type=idle, sound=a:b, idle_chance=1, idle_air_above=true\",";
        // Of the two stacked logs only the top one, at (0, 1, 0), has air above it, so every play
        // is at its centre.
        assertOnlyAt("0.5 1.5 0.5", playedAt(log, "0 0 0 minecraft:oak_log", "0 1 0 minecraft:oak_log"));
        String glass = "\"minecraft:glass\": \"type=idle, sound=a:b, idle_chance=1, idle_sky=true\"";
        // Stone three blocks up covers the glass at the origin, while the glass at (1, 0, 0) has
        // an open column, so only its centre plays.
        assertOnlyAt("1.5 0.5 0.5", playedAt(glass, "0 0 0 minecraft:glass", "0 3 0 minecraft:stone", "1 0 0 minecraft:glass"));
    }

    @Test
    void clusterNeedsThatManyOtherBlocksOfTheSameKindNearby() {
        String rule = "\"minecraft:glass\": \"type=idle, sound=a:b, idle_chance=1, idle_cluster=2\"";
        // With just one other glass block beside the origin the cluster of 2 is not met; adding
        // glass at (0, 0, 1) gives two neighbours and sounds start.
        assertTrue(playedAt(rule, "0 0 0 minecraft:glass", "1 0 0 minecraft:glass", "0 0 1 minecraft:stone").isEmpty());
        assertFalse(playedAt(rule, "0 0 0 minecraft:glass", "1 0 0 minecraft:glass", "0 0 1 minecraft:glass").isEmpty());
    }

    @Test
    void timeOfDayAndWeather() {
        String rules = "\"minecraft:grass_block[snowy=false]\": \"type=idle, sound=a:b, idle_chance=1, idle_time=day\","
                + "\"minecraft:grass_block[snowy=true]\": \"type=idle, sound=a:b, idle_chance=1, idle_time=night\","
                + "\"minecraft:oak_log[axis=x]\": \"type=idle, sound=a:b, idle_chance=1, idle_weather=rain\","
                + "\"minecraft:oak_log[axis=z]\": \"type=idle, sound=a:b, idle_chance=1, idle_weather=clear\"";
        class_638 world = new class_638();
        world.timeOfDay = 24000 + 18000;
        world.raining = true;
        // With this time and rain, only the night rule (snowy grass at (1, 0, 0)) and the rain
        // rule (x-axis log at (0, 0, 1)) may play.
        List<String> played = playedAt(rules, world, "0 0 0 minecraft:grass_block[snowy=false]",
                "1 0 0 minecraft:grass_block[snowy=true]", "0 0 1 minecraft:oak_log[axis=x]", "1 0 1 minecraft:oak_log[axis=z]");
        // A block can sound on several ticks in any order, so positions are deduplicated and
        // sorted before comparing.
        assertEquals(List.of("0.5 0.5 1.5", "1.5 0.5 0.5"), played.stream().distinct().sorted().toList());
    }

    @Test
    void chanceCooldownPitchAndCategory() {
        assertTrue(playedAt("\"minecraft:glass\": \"type=idle, sound=a:b, idle_chance=0\"", "0 0 0 minecraft:glass").isEmpty());
        // Two eligible blocks give exactly one play over three ticks, so the cooldown also holds
        // back the block that did not play.
        assertEquals(1, playedAt("\"minecraft:glass\": \"type=idle, sound=a:b, idle_chance=1, idle_cooldown=60\"",
                "0 0 0 minecraft:glass", "1 0 0 minecraft:glass").size());

        List<String> lines = played(
                "\"minecraft:glass\": \"type=idle, sound=a:b, idle_chance=1, idle_pitch_min=1.5, idle_pitch_max=1.6, idle_category=weather\","
                        + "\"minecraft:stone\": \"type=idle, sound=a:c, pitch=2, volume=0.5, idle_chance=1, idle_pitch_min=0.5\"",
                new class_638(), "0 0 0 minecraft:glass", "1 0 0 minecraft:stone");
        // Stone sets pitch=2 and volume=0.5 with no idle_category, so its lines show pitch 2.00
        // rather than idle_pitch_min, in the block category.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("play a:c block volume=0.50 pitch=2.00 at 1.5 0.5 0.5")), lines.toString());
        for (String line : lines) {
            assertTrue(line.startsWith("play a:c block volume=0.50 pitch=2.00 ")
                    || line.matches("play a:b weather volume=1\\.00 pitch=1\\.(5\\d|60) at 0\\.5 0\\.5 0\\.5"), line);
        }
    }
}
