// Stand-in for Minecraft's ClientPlayNetworkHandler (see README): only onPlaySound.
package net.minecraft;

public class class_634 {
    /** onPlaySound: off the client thread it hands the packet on; on it, it plays the sound as sent. */
    public void method_11146(class_2767 packet) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            client.execute(() -> method_11146(packet));
            return;
        }
        client.method_1483().method_4873(new class_1109(packet.method_11894().comp_349(), packet.method_11888(),
                packet.method_11891(), packet.method_11892(), class_5819.method_43049(packet.method_43236()),
                packet.method_11890(), packet.method_11889(), packet.method_11893()));
    }
}
