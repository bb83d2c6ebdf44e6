// Stand-in for Minecraft's StateManager (see README): a block's properties and its one state per
// combination of their values.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689 {
    private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();
    /** Every state of the block; the first is its default state. */
    public final List<class_2680> states = new ArrayList<>();

    public class_2689(class_2248 block, class_2769<?>... properties) {
        List<Map<class_2769<?>, Comparable<?>>> combinations = List.of(Map.of());
        for (class_2769<?> property : properties) {
            this.properties.put(property.name, property);
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.values) {
                    Map<class_2769<?>, Comparable<?>> values = new HashMap<>(combination);
                    values.put(property, value);
                    next.add(values);
                }
            }
            combinations = next;
        }
        for (Map<class_2769<?>, Comparable<?>> values : combinations) {
            states.add(new class_2680(block, values));
        }
    }

    /** The block's property of that name, or null. */
    public class_2769<?> method_11663(String name) {
        return properties.get(name);
    }
}
