/*
 * Forwards a sound instance to a sound manager's one-argument play method, which is found by
 * reflection on the first call and cached in a static field. A failed lookup or invocation sets a
 * static flag that turns every later call into a no-op for the rest of the run.
 */
package com.brarorio.customblocksounds;

import java.lang.reflect.Method;

import net.minecraft.class_1113;
import net.minecraft.class_1144;

/**
 * Plays a sound instance through the client sound manager by reflecting once
 * for {@code play(SoundInstance)}, matching either the named or the
 * intermediary method name.
 */
public final class ClientSounds {
    private static Method playMethod;
    private static boolean playLookupFailed;

    private ClientSounds() {}

    public static void play(class_1144 sounds, class_1113 sound) {
        if (playLookupFailed) {
            return;
        }
        try {
            if (playMethod == null) {
                // Takes the first public method, inherited ones included, that has one parameter
                // accepting this sound and either accepted name.
                for (Method method : sounds.getClass().getMethods()) {
                    String name = method.getName();
                    if (method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(sound)
                            && (name.equals("play") || name.equals("method_4873"))) {
                        playMethod = method;
                        break;
                    }
                }
                if (playMethod == null) {
                    playLookupFailed = true;
                    SoundMapManager.LOGGER.warn("[CustomBlockSounds] Could not find SoundManager#play, custom sound playback disabled");
                    return;
                }
            }
            playMethod.invoke(sounds, sound);
        } catch (ReflectiveOperationException error) {
            playLookupFailed = true;
            SoundMapManager.LOGGER.warn("[CustomBlockSounds] Failed to play sound, custom sound playback disabled", error);
        }
    }
}
