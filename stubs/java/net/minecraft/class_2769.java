// Stand-in for Minecraft's Property (see README): a name and its values, written as toString gives them.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public class class_2769<T extends Comparable<T>> {
    final String name;
    final List<T> values;

    public class_2769(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    /** The value written that way, if the property has it. */
    public Optional<T> method_11900(String text) {
        return values.stream().filter(value -> value.toString().equals(text)).findFirst();
    }
}
