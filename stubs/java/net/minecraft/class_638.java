// Stand-in for Minecraft's ClientWorld (see README): holds the blocks the stand-in client sets.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_638 extends class_1937 {
    private static final class_2680 AIR = class_7923.field_41175.method_17966(class_2960.method_60654("air")).get().method_9564();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    public long timeOfDay;
    public boolean raining;

    public void setBlock(class_2338 pos, class_2680 state) {
        if (state.method_26215()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.method_10062(), state);
        }
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : AIR;
    }

    @Override
    public boolean method_8311(class_2338 pos) {
        // Any stored block at or above pos in this column hides the sky, glass too, while the game
        // goes by sky light, which glass lets through.
        return blocks.keySet().stream().noneMatch(block -> block.x == pos.x && block.z == pos.z && block.y >= pos.y);
    }

    @Override
    public long method_8532() {
        return timeOfDay;
    }

    @Override
    public boolean method_8419() {
        return raining;
    }
}
