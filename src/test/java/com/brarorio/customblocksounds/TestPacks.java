package com.brarorio.customblocksounds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3300;

/** Writes resource packs for the tests and captures what the code under test prints. */
final class TestPacks {
    private TestPacks() {}

    /** Writes one pack folder per blockmap.json text (null: a pack without one) and returns them in order. */
    static List<Path> write(Path dir, String... blockmaps) {
        List<Path> packs = new ArrayList<>();
        try {
            for (int i = 0; i < blockmaps.length; i++) {
                Path pack = dir.resolve("pack" + i);
                Path file = pack.resolve("assets/customblocksounds/config/blockmap.json");
                Files.createDirectories(file.getParent());
                if (blockmaps[i] != null) {
                    Files.writeString(file, blockmaps[i]);
                }
                packs.add(pack);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return packs;
    }

    /** Loads the packs into the sound map as a resource reload does; returns what was logged. */
    static String load(Path dir, String... blockmaps) {
        List<Path> packs = write(dir, blockmaps);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            SoundMapManager.INSTANCE.load(new class_3300(packs));
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    /** Runs the action and returns the lines it printed, such as the sound manager's play lines. */
    static List<String> printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8).lines().toList();
    }
}
