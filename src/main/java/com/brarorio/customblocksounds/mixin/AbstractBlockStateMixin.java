/*
 * Applies the same override lookup at the head of getSoundGroup on class_4970.class_4971, but only
 * when the instance is a class_2680. Any other instance runs the original method untouched, and
 * BYPASS again stops recursion while the default group is computed.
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

@Mixin(class_4970.class_4971.class)
public abstract class AbstractBlockStateMixin {
    @Inject(method = "getSoundGroup", at = @At("HEAD"), cancellable = true)
    private void customblocksounds$overrideSoundGroup(CallbackInfoReturnable<class_2498> cir) {
        if (SoundMapManager.BYPASS.get()) {
            return;
        }

        // Going through Object lets the instanceof check compile, since the mixin class itself is
        // unrelated to class_2680.
        Object self = this;
        if (self instanceof class_2680 state) {
            class_2498 override = SoundMapManager.INSTANCE.getGroupOverride(state, () -> {
                SoundMapManager.BYPASS.set(true);
                try {
                    return state.method_26231();
                } finally {
                    SoundMapManager.BYPASS.set(false);
                }
            });

            // A null result means no override, so the original method computes the group.
            if (override != null) {
                cir.setReturnValue(override);
            }
            return;
        }
    }
}
