/*
 * Lets one sound group carry separate volume and pitch values for each sound kind. Each of the
 * five sound getters records its kind in a thread-local before delegating to the superclass. The
 * two float getters then look that kind up in the volumes or pitches map. A caller must therefore
 * fetch a sound before asking for its volume or pitch on the same thread, or it gets the kind
 * recorded last, or none.
 */
package com.brarorio.customblocksounds;

import java.util.EnumMap;

import net.minecraft.class_2498;
import net.minecraft.class_3414;

public final class TypedBlockSoundGroup extends class_2498 {
    /**
     * Static, so every instance shares it: a kind recorded by one group is what another group's
     * float getters read on that thread.
     */
    private static final ThreadLocal<SoundMapManager.SoundKind> LAST_KIND = new ThreadLocal<>();
    private final EnumMap<SoundMapManager.SoundKind, Float> volumes;
    private final EnumMap<SoundMapManager.SoundKind, Float> pitches;

    public TypedBlockSoundGroup(float volume, float pitch, class_3414 breakSound, class_3414 stepSound,
            class_3414 placeSound, class_3414 hitSound, class_3414 fallSound,
            EnumMap<SoundMapManager.SoundKind, Float> volumes,
            EnumMap<SoundMapManager.SoundKind, Float> pitches) {
        super(volume, pitch, breakSound, stepSound, placeSound, hitSound, fallSound);
        this.volumes = volumes;
        this.pitches = pitches;
    }

    @Override
    public class_3414 method_10595() {
        LAST_KIND.set(SoundMapManager.SoundKind.BREAK);
        return super.method_10595();
    }

    @Override
    public class_3414 method_10594() {
        LAST_KIND.set(SoundMapManager.SoundKind.STEP);
        return super.method_10594();
    }

    @Override
    public class_3414 method_10598() {
        LAST_KIND.set(SoundMapManager.SoundKind.PLACE);
        return super.method_10598();
    }

    @Override
    public class_3414 method_10596() {
        LAST_KIND.set(SoundMapManager.SoundKind.HIT);
        return super.method_10596();
    }

    @Override
    public class_3414 method_10593() {
        LAST_KIND.set(SoundMapManager.SoundKind.FALL);
        return super.method_10593();
    }

    @Override
    public float method_10597() {
        SoundMapManager.SoundKind kind = LAST_KIND.get();
        // With STEP recorded and volumes holding STEP=0.5, this returns 0.5; with no kind
        // recorded, or no entry for it, the superclass value is used.
        Float volume = kind == null ? null : volumes.get(kind);
        return volume != null ? volume : super.method_10597();
    }

    @Override
    public float method_10599() {
        SoundMapManager.SoundKind kind = LAST_KIND.get();
        Float pitch = kind == null ? null : pitches.get(kind);
        return pitch != null ? pitch : super.method_10599();
    }
}
