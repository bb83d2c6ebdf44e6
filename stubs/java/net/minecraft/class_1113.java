// Stand-in for Minecraft's SoundInstance (see README).
package net.minecraft;

public interface class_1113 {
}
