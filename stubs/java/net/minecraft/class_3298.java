// Stand-in for Minecraft's Resource (see README): a file in a pack folder.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_3298 {
    private final String packId;
    private final Path file;

    public class_3298(String packId, Path file) {
        this.packId = packId;
        this.file = file;
    }

    public String method_14480() {
        return packId;
    }

    public BufferedReader method_43039() throws IOException {
        return Files.newBufferedReader(file);
    }
}
