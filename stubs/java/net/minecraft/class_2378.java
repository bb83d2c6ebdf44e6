// Stand-in for Minecraft's Registry (see README): only what the mod and the stand-in client call.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    void register(String id, T value) {
        entries.put(class_2960.method_60654(id), value);
    }

    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(entries.get(id));
    }
}
