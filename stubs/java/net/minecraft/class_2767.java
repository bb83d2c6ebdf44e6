// Stand-in for Minecraft's PlaySoundS2CPacket (see README): only what the mod and the stand-in client call.
package net.minecraft;

public class class_2767 {
    private final class_6880<class_3414> sound;
    private final class_3419 category;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;
    private final long seed;

    public class_2767(class_6880<class_3414> sound, class_3419 category, double x, double y, double z,
            float volume, float pitch, long seed) {
        this.sound = sound;
        this.category = category;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public class_6880<class_3414> method_11894() {
        return sound;
    }

    public class_3419 method_11888() {
        return category;
    }

    /**
     * Gives x back unchanged, while the game's packet stores each coordinate as whole eighths of a
     * block, so 1.3 would come back as 1.25 (1.3 × 8 = 10.4, cut to 10, then 10 / 8).
     */
    public double method_11890() {
        return x;
    }

    public double method_11889() {
        return y;
    }

    public double method_11893() {
        return z;
    }

    public float method_11891() {
        return volume;
    }

    public float method_11892() {
        return pitch;
    }

    public long method_43236() {
        return seed;
    }
}
