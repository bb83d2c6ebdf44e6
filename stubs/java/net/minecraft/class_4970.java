// Stand-in for Minecraft's AbstractBlock and AbstractBlockState (see README): only what the mod,
// its mixins and the stand-in client call.
package net.minecraft;

import java.util.Map;

/**
 * Unlike Minecraft's AbstractBlock, which is built from a Settings object, this stub's constructor
 * takes the sound group and the air flag directly.
 */
public abstract class class_4970 {
    private final class_2498 soundGroup;
    final boolean air;

    protected class_4970(class_2498 soundGroup, boolean air) {
        this.soundGroup = soundGroup;
        this.air = air;
    }

    /** getSoundGroup(state). */
    public class_2498 method_9573(class_2680 state) {
        return soundGroup;
    }

    public abstract static class class_4971 {
        private final class_2248 block;
        private final Map<class_2769<?>, Comparable<?>> values;

        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
            this.block = block;
            this.values = values;
        }

        public class_2248 method_26204() {
            return block;
        }

        public boolean method_26215() {
            return block.air;
        }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot get property " + property.name + " as it does not exist");
            }
            return (T) values.get(property);
        }

        /** getSoundGroup(), asked of the block for this state. */
        public class_2498 method_26231() {
            return block.method_9573((class_2680) this);
        }
    }
}
