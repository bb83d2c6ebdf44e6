/*
 * Decides whether a server-sent sound event is the step, place or fall sound of a nearby block. If
 * a mapping exists for that block and kind, it plays the mapped sound instead through
 * ClientSounds, and the caller cancels the original when tryReplace returns true. vanillaGroup
 * reads the block's sound group with SoundMapManager.BYPASS set, so the event is compared against
 * the block's own sounds and not any override.
 */
package com.brarorio.customblocksounds;

import net.minecraft.class_1109;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * Client-side handling for server-sent sounds (footsteps, placements, block
 * falls) by intercepting {@link class_2767}.
 */
public final class ServerSoundReplacer {
    private ServerSoundReplacer() {}

    /**
     * Replaces the given event with the mapped custom sound. Returns whether
     * the event was handled and should therefore be cancelled.
     */
    public static boolean tryReplace(class_310 client, class_2767 event) {
        SoundMapManager map = SoundMapManager.INSTANCE;
        class_638 world = client.field_1687;
        if (world == null || !map.hasRules()) {
            return false;
        }

        class_2960 eventId = event.method_11894().comp_349().comp_3319();
        double x = event.method_11890();
        double y = event.method_11889();
        double z = event.method_11893();

        // Probe the block just below the reported position, then the block at
        // it, then the block under the first one.
        class_2338 feet = class_2338.method_49637(x, y - 0.2d, z);
        // With y 64.5, feet is 64 (from 64.3), at-position is 64 and below is 63; feet and
        // at-position can coincide, and are then probed once.
        class_2338[] candidates = {feet, class_2338.method_49637(x, y, z), feet.method_10074()};

        class_2338 probed = null;
        for (class_2338 candidate : candidates) {
            // Only consecutive duplicates are skipped, which covers the overlap between feet and
            // at-position.
            if (candidate.equals(probed)) {
                continue;
            }
            probed = candidate;

            class_2680 state = world.method_8320(candidate);
            if (state.method_26215()) {
                continue;
            }

            SoundMapManager.SoundKind kind;
            class_2498 group = vanillaGroup(state);
            // The event's id must equal one of the group's sounds; the first non-air candidate
            // whose group matches decides the kind.
            if (idEquals(group.method_10594(), eventId)) {
                kind = SoundMapManager.SoundKind.STEP;
            } else if (idEquals(group.method_10598(), eventId)) {
                kind = SoundMapManager.SoundKind.PLACE;
            } else if (idEquals(group.method_10593(), eventId)) {
                kind = SoundMapManager.SoundKind.FALL;
            } else {
                continue;
            }

            SoundMapManager.SoundOverride override = map.getOverride(state, kind);
            // A matched block without an override ends the search and leaves the event to play
            // unchanged; lower candidates are not tried.
            if (override == null) {
                return false;
            }

            // With no replacement sound, only volume and pitch change.
            class_3414 replacement = override.sound() != null ? override.sound() : event.method_11894().comp_349();
            float volume = event.method_11891();
            float pitch = event.method_11892();
            // Rescales by the override divided by the group value instead of replacing: event
            // 0.15, group 1.0 and override 0.5 give 0.075. A zero group value skips this step,
            // which avoids dividing by zero.
            if (override.volume() != null && group.method_10597() > 0.0f) {
                volume *= override.volume() / group.method_10597();
            }
            if (override.pitch() != null && group.method_10599() > 0.0f) {
                pitch *= override.pitch() / group.method_10599();
            }

            // Plays at the event's exact position and category, not at the block's centre.
            ClientSounds.play(client.method_1483(), new class_1109(
                    replacement, event.method_11888(), volume, pitch,
                    class_5819.method_43049(event.method_43236()), x, y, z
            ));
            return true;
        }
        return false;
    }

    private static boolean idEquals(class_3414 sound, class_2960 id) {
        return sound != null && sound.comp_3319().equals(id);
    }

    /** Resolves a state's vanilla sound group with the bypass flag set to avoid override lookups. */
    private static class_2498 vanillaGroup(class_2680 state) {
        // Cleared in finally, so an exception from the lookup cannot leave the bypass set.
        SoundMapManager.BYPASS.set(Boolean.TRUE);
        try {
            return state.method_26231();
        } finally {
            SoundMapManager.BYPASS.set(Boolean.FALSE);
        }
    }
}
