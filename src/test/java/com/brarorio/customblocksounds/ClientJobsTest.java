/*
 * Runs the mod end to end in a separate JVM, one test per job. `start` launches java on the test
 * class path with the Launcher main class and the pack folders as arguments. It writes the
 * newline-joined commands to the child's stdin and closes it, then reads all merged output and
 * waits for the exit code. The tests match log text or the "group " and "play " lines that the
 * commands produce.
 */
package com.brarorio.customblocksounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test per job, each starting the stand-in client with the mod as the launcher joins them. */
class ClientJobsTest {
    @TempDir
    Path dir;

    private record Run(int exitCode, String output) {
    }

    /** Starts the client on the packs, feeds it the commands, and returns its exit code and output. */
    private static Run start(String classPathFirst, List<Path> packs, String... commands)
            throws IOException, InterruptedException {
        // classPathFirst goes ahead of this JVM's class path so its files shadow same-named
        // resources; callers pass "" or a folder followed by File.pathSeparator.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPathFirst + System.getProperty("java.class.path"), "net.fabricmc.loader.standin.Launcher"));
        packs.forEach(pack -> command.add(pack.toString()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing stdin after the commands marks the end of input for the child.
        try (OutputStream in = process.getOutputStream()) {
            in.write(String.join("\n", commands).getBytes(StandardCharsets.UTF_8));
        }
        // Output, with stderr merged in, is drained before waitFor, so a child filling the pipe
        // cannot stall the wait.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Run(process.waitFor(), output);
    }

    private String run(List<Path> packs, String... commands) throws IOException, InterruptedException {
        Run run = start("", packs, commands);
        assertEquals(0, run.exitCode(), run.output());
        return run.output();
    }

    private static List<String> lines(String output, String prefix) {
        return output.lines().filter(line -> line.startsWith(prefix)).toList();
    }

    @Test
    void j1StartCallsTheEntrypointAndFailsWhenAMixinTargetIsMissing() throws Exception {
        List<Path> packs = TestPacks.write(dir, "{\"minecraft:glass\": \"type=break, volume=0.5\"}");
        // One loaded rule in the log shows the client entrypoint ran.
        assertTrue(run(packs).contains("Loaded 1 sound rule(s) from 1 blockmap.json file(s)"));

        Path broken = Files.createDirectories(dir.resolve("broken"));
        String refmap = new String(getClass().getResourceAsStream("/customblocksounds.refmap.json").readAllBytes(),
                StandardCharsets.UTF_8);
        // This refmap copy has one mapped name changed and sits in a folder placed first on the
        // class path. Mixin therefore reads it instead of the real one, and the start must fail.
        Files.writeString(broken.resolve("customblocksounds.refmap.json"), refmap.replace("method_11146", "method_1"));
        Run run = start(broken + File.pathSeparator, packs);
        assertNotEquals(0, run.exitCode());
        assertTrue(run.output().contains("could not find any targets"), run.output());
    }

    @Test
    void j2LoadsAndMergesEveryPackAtStartAndOnReload() throws Exception {
        // The first pack has a glass rule, an unknown block and the ambient entry; the second
        // (null) has no blockmap.json; the third has a stone rule. That makes two rules from two
        // files.
        String output = run(TestPacks.write(dir,
                "{\"minecraft:glass\": \"type=break, volume=0.5\", \"minecraft:nothing\": \"type=break, volume=0.5\","
                        + " \"customblocksounds:ambient\": \"idle_samples=12, idle_radius=4, idle_max_per_second=3\"}",
                null,
                "{\"minecraft:stone\": \"type=hit, pitch=2\"}"), "reload");
        // Splitting with limit -1 yields one piece more than there are matches, so 2 means the
        // message appeared at start and again after "reload".
        assertEquals(2, output.split("Loaded 2 sound rule\\(s\\) from 2 blockmap.json file\\(s\\)", -1).length - 1, output);
        assertTrue(output.contains("Unknown block 'minecraft:nothing', entry skipped"), output);
        assertTrue(output.contains("Ambient scanner: samples=12, radius=4, maxPerSecond=3"), output);
    }

    @Test
    void j3SoundGroupsShowTheMappedSoundsVolumesAndPitches() throws Exception {
        String output = run(TestPacks.write(dir, "{"
                        + "\"minecraft:grass_block[snowy=true]\": \"type=step, sound=minecraft:block.stone.step, pitch=1.5\","
                        + "\"minecraft:grass_block\": \"type=break, sound=minecraft:block.glass.break, volume=0.5\","
                        + "\"minecraft:grass_block\": \"type=step, volume=0.25\"}"),
                "block 0 0 0 minecraft:grass_block[snowy=true]", "group 0 0 0", "block 0 0 1 minecraft:glass", "group 0 0 1");
        // For the snowy grass, break comes from the block-wide rule at 0.50. The snowy step rule
        // replaces the whole step entry, so its volume is 1.00, not 0.25. Place, hit and fall keep
        // grass sounds, and the sixth line is already glass.
        assertEquals(List.of(
                "group break minecraft:block.glass.break volume=0.50 pitch=1.00",
                "group step minecraft:block.stone.step volume=1.00 pitch=1.50",
                "group place minecraft:block.grass.place volume=1.00 pitch=1.00",
                "group hit minecraft:block.grass.hit volume=1.00 pitch=1.00",
                "group fall minecraft:block.grass.fall volume=1.00 pitch=1.00",
                "group break minecraft:block.glass.break volume=1.00 pitch=1.00"), lines(output, "group ").subList(0, 6));
    }

    @Test
    void j4ServerSoundsAreReplacedWhereARuleMapsThem() throws Exception {
        String output = run(TestPacks.write(dir,
                        "{\"minecraft:grass_block\": \"type=step, sound=minecraft:block.snow.step, volume=0.5, pitch=2\"}"),
                "block 0 64 0 minecraft:grass_block", "block 3 64 0 minecraft:stone",
                "sound minecraft:block.grass.step 0.5 65 0.5 0.15 1.0 7",
                "sound minecraft:block.stone.step 3.5 65 0.5 0.15 1.0");
        // The grass step is swapped: 0.15 times the rule's 0.5 is 0.075, printed 0.08, at pitch 2.
        // Stone has no rule, so its sound plays as sent.
        assertEquals(List.of(
                "play minecraft:block.snow.step block volume=0.08 pitch=2.00 at 0.5 65.0 0.5",
                "play minecraft:block.stone.step block volume=0.15 pitch=1.00 at 3.5 65.0 0.5"), lines(output, "play "));
    }

    @Test
    void j5AmbientSoundsPlayAtMappedBlocksUpToTheCap() throws Exception {
        // Every block in the filled 3 by 9 by 3 box is a log with chance 1, so only
        // idle_max_per_second keeps the count at three.
        String output = run(TestPacks.write(dir, "{"
                        + "\"customblocksounds:ambient\": \"idle_samples=700, idle_radius=1, idle_max_per_second=3\","
                        + "\"minecraft:oak_log\": \"type=idle, sound=minecraft:block.wood.hit, idle_chance=1,"
                        + " idle_pitch_min=0.5, idle_pitch_max=0.5, idle_category=ambient\"}"),
                "fill -1 -4 -1 1 4 1 minecraft:oak_log", "tick 2");
        List<String> plays = lines(output, "play ");
        assertEquals(3, plays.size(), output);
        // Equal pitch bounds fix the pitch at 0.50, and the rule's category appears in every line.
        plays.forEach(line -> assertTrue(line.startsWith("play minecraft:block.wood.hit ambient volume=1.00 pitch=0.50 at "), line));
    }
}
