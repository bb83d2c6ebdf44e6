// Stand-in for Minecraft's World (see README): only what the mod calls.
package net.minecraft;

public abstract class class_1937 {
    /** The block state at pos, air where nothing is set. */
    public abstract class_2680 method_8320(class_2338 pos);

    /** Whether the sky is visible from pos: no block at or above it. */
    public abstract boolean method_8311(class_2338 pos);

    public abstract long method_8532();

    public abstract boolean method_8419();
}
