// Stand-in for Minecraft's SoundManager (see README): playing a sound prints one line for it.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 sound) {
        System.out.println("play " + sound);
    }
}
