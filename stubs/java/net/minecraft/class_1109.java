// Stand-in for Minecraft's PositionedSoundInstance (see README): a sound to play at a position.
package net.minecraft;

import java.util.Locale;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final class_3419 category;
    private final float volume;
    private final float pitch;
    private final double x;
    private final double y;
    private final double z;

    /**
     * The random argument is dropped, while the game's sound instance keeps it to pick among a
     * sound's variants.
     */
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random,
            double x, double y, double z) {
        this.sound = sound;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s %s volume=%.2f pitch=%.2f at %s %s %s",
                sound.comp_3319(), category.method_14840(), volume, pitch, x, y, z);
    }
}
