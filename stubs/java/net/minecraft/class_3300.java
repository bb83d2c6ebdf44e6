// Stand-in for Minecraft's ResourceManager (see README): resource packs are folders, in pack order.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class class_3300 {
    private final List<Path> packs;

    public class_3300(List<Path> packs) {
        this.packs = packs;
    }

    /** getAllResources: the resource from each pack that holds assets/namespace/path. */
    public List<class_3298> method_14489(class_2960 id) {
        List<class_3298> resources = new ArrayList<>();
        for (Path pack : packs) {
            Path file = pack.resolve("assets").resolve(id.namespace()).resolve(id.path());
            if (Files.isRegularFile(file)) {
                resources.add(new class_3298(pack.getFileName().toString(), file));
            }
        }
        return resources;
    }
}
