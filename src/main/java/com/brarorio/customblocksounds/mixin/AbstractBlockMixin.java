/*
 * Lets an override replace the result of getSoundGroup on class_4970 for a given state. The
 * override lookup receives a supplier of the default group. BYPASS is raised while that supplier
 * runs, so the nested getSoundGroup call skips this hook instead of recursing.
 */
package com.brarorio.customblocksounds.mixin;

import com.brarorio.customblocksounds.SoundMapManager;

import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4970.class)
public abstract class AbstractBlockMixin {
    @Inject(method = "getSoundGroup", at = @At("HEAD"), cancellable = true)
    private void customblocksounds$overrideSoundGroup(class_2680 state, CallbackInfoReturnable<class_2498> cir) {
        if (SoundMapManager.BYPASS.get()) {
            return;
        }

        class_2498 override = SoundMapManager.INSTANCE.getGroupOverride(state, () -> {
            SoundMapManager.BYPASS.set(true);
            try {
                return state.method_26231();
            } finally {
                SoundMapManager.BYPASS.set(false);
            }
        });

        if (override != null) {
            cir.setReturnValue(override);
        }
    }
}
