// Stand-in for Minecraft's Registries (see README): a block registry with a few of the game's blocks.
package net.minecraft;

import java.util.List;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>();

    static {
        class_2498 stone = group("stone");
        field_41175.register("air", new class_2248(stone, true));
        field_41175.register("stone", new class_2248(stone, false));
        field_41175.register("glass", new class_2248(group("glass"), false));
        field_41175.register("grass_block", new class_2248(group("grass"), false,
                new class_2769<>("snowy", List.of(false, true))));
        // y is listed first so the first state built, the default, is axis=y as in the game, where
        // the values are an enum rather than strings.
        field_41175.register("oak_log", new class_2248(group("wood"), false,
                new class_2769<>("axis", List.of("y", "x", "z"))));
    }

    private class_7923() {}

    private static class_2498 group(String name) {
        return new class_2498(1.0f, 1.0f, sound(name, "break"), sound(name, "step"), sound(name, "place"),
                sound(name, "hit"), sound(name, "fall"));
    }

    private static class_3414 sound(String group, String kind) {
        return class_3414.method_47908(class_2960.method_60655("minecraft", "block." + group + "." + kind));
    }
}
