// Stand-in for Minecraft's Random (see README): only what the mod and the stand-in client call.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random;

    private class_5819(Random random) {
        this.random = random;
    }

    public static class_5819 method_43047() {
        return new class_5819(new Random());
    }

    public static class_5819 method_43049(long seed) {
        return new class_5819(new Random(seed));
    }

    /** A whole number from min to max, both included. */
    public int method_39332(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public float method_43057() {
        return random.nextFloat();
    }
}
