/*
 * Intercepts incoming play-sound packets so that ServerSoundReplacer can substitute its own
 * handling. When it reports a replacement, the rest of onPlaySound is cancelled before the default
 * handling runs.
 */
package com.brarorio.customblocksounds.mixin;

import com.brarorio.customblocksounds.ServerSoundReplacer;

import net.minecraft.class_2767;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
    @Inject(method = "onPlaySound", at = @At("HEAD"), cancellable = true)
    private void customblocksounds$replaceServerSound(class_2767 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            // Only act when running on the client thread.
            return;
        }

        // On false, onPlaySound proceeds exactly as if this hook were absent.
        if (ServerSoundReplacer.tryReplace(client, packet)) {
            ci.cancel();
        }
    }
}
