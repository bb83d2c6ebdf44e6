/*
 * Each client tick, samples random block positions in a box around the player and, for blocks with
 * an idle sound mapping, rolls a chance, checks the cooldown, air-above, sky, day, rain and
 * cluster conditions, then plays the sound at the block's centre. A static one-second window
 * shared across ticks caps how many sounds play per second. The cooldown works by writing the play
 * time back into the settings object, where later ticks read it. Pitch comes from pickPitch, and
 * conditions from conditionsPass and clusterSatisfied.
 */
package com.brarorio.customblocksounds;

import net.minecraft.class_1109;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * Plays random idle ambient sounds around the player at a capped rate.
 */
public final class AmbientSoundTicker {
    private static final class_5819 RANDOM = class_5819.method_43047();

    /**
     * Per-sample chance used when a mapping has no settings or no chance of its own.
     */
    private static final float DEFAULT_CHANCE = 0.002f;
    /**
     * Half-extents of the box that clusterSatisfied scans: 17 by 5 by 17 blocks, so up to 1444
     * neighbours once the centre is excluded.
     */
    private static final int CLUSTER_RADIUS_XZ = 8;
    private static final int CLUSTER_RADIUS_Y = 2;
    /**
     * Ticks in the day half: time of day modulo 24000 below this counts as day, so 30000 gives
     * 6000, which is day.
     */
    private static final long DAY_LENGTH = 12000L;

    // Per-second rate limiter.
    private static long windowStartNanos;
    /**
     * Plays counted since windowStartNanos. Both fields are static, so the cap spans ticks and is
     * reset only once at least a second has passed.
     */
    private static int playedInWindow;

    private AmbientSoundTicker() {}

    public static void tick(class_310 client) {
        // Nothing can be sampled without a world and a player.
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        if (client.method_1493()) {
            return;
        }

        SoundMapManager map = SoundMapManager.INSTANCE;
        if (!map.hasIdleSounds()) {
            return;
        }

        class_638 world = client.field_1687;
        SoundMapManager.AmbientConfig config = map.getAmbientConfig();

        long now = System.nanoTime();
        // Starts a fresh window after one second; with maxPerSecond 3, a fourth sound waits until
        // the window rolls over.
        if (now - windowStartNanos >= 1_000_000_000L) {
            windowStartNanos = now;
            playedInWindow = 0;
        }

        class_2338 center = client.field_1724.method_24515();
        class_2338.class_2339 cursor = new class_2338.class_2339();

        // samples bounds the positions probed per tick, not the number of sounds played.
        for (int i = 0; i < config.samples(); i++) {
            // Checked before each sample, so the cap can also stop the loop partway through a
            // tick.
            if (playedInWindow >= config.maxPerSecond()) {
                return;
            }

            // Each axis gets a random offset between minus and plus its radius around the player's
            // block position.
            cursor.method_10103(
                    center.method_10263() + RANDOM.method_39332(-config.radiusXz(), config.radiusXz()),
                    center.method_10264() + RANDOM.method_39332(-config.radiusY(), config.radiusY()),
                    center.method_10260() + RANDOM.method_39332(-config.radiusXz(), config.radiusXz())
            );

            class_2680 state = world.method_8320(cursor);
            if (state.method_26215()) {
                continue;
            }

            SoundMapManager.SoundOverride idle = map.getIdleOverride(state);
            if (idle == null || idle.sound() == null) {
                continue;
            }

            SoundMapManager.IdleSettings settings = idle.idle();
            // The chance is rolled before conditionsPass, so the cluster scan, the costliest
            // check, runs only for samples that already won the roll.
            float chance = (settings != null && settings.chance != null) ? settings.chance : DEFAULT_CHANCE;
            if (RANDOM.method_43057() >= chance) {
                continue;
            }

            class_2338 pos = cursor.method_10062();
            // Without settings there are no conditions, so any block that wins the roll plays.
            if (settings != null && !conditionsPass(world, pos, state, settings, now)) {
                continue;
            }

            // A missing volume means 1.0.
            float volume = idle.volume() != null ? idle.volume() : 1.0f;
            float pitch = pickPitch(idle, settings);
            class_3419 category = (settings != null && settings.category != null)
                    ? settings.category : class_3419.field_15245;

            // Adding 0.5 to each coordinate places the sound at the block's centre.
            ClientSounds.play(client.method_1483(), new class_1109(
                    idle.sound(), category, volume, pitch, RANDOM,
                    pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5
            ));

            // The time is stored on the settings object, so the cooldown covers every block
            // sharing that object rather than one position.
            if (settings != null) {
                settings.lastPlayedNanos = now;
            }
            playedInWindow++;
        }
    }

    /**
     * Returns false at the first failing condition. Null Boolean and numeric fields mean no
     * constraint, while airAbove and sky are plain flags.
     */
    private static boolean conditionsPass(class_1937 world, class_2338 pos, class_2680 state,
                                          SoundMapManager.IdleSettings s, long now) {
        // A lastPlayedNanos of 0 means never played; a cooldownSeconds of 2.5 blocks replays for
        // 2,500,000,000 ns after the last play.
        if (s.cooldownSeconds != null && s.lastPlayedNanos != 0L
                && now - s.lastPlayedNanos < (long) (s.cooldownSeconds * 1_000_000_000D)) {
            return false;
        }
        if (s.airAbove && !world.method_8320(pos.method_10084()).method_26215()) {
            return false;
        }
        if (s.sky && !world.method_8311(pos.method_10084())) {
            return false;
        }
        if (s.dayOnly != null) {
            boolean day = (world.method_8532() % 24000L) < DAY_LENGTH;
            if (day != s.dayOnly) {
                return false;
            }
        }
        if (s.rainOnly != null && world.method_8419() != s.rainOnly) {
            return false;
        }
        // The cluster counts neighbours of the same block, not the same state.
        if (s.cluster != null && !clusterSatisfied(world, pos, state.method_26204(), s.cluster)) {
            return false;
        }
        return true;
    }

    /**
     * Counts matching blocks in the box around pos, skipping pos itself, and returns as soon as
     * the count reaches required; a scan that never gets there reads all 1444 neighbours.
     */
    private static boolean clusterSatisfied(class_1937 world, class_2338 pos, class_2248 block, int required) {
        int found = 0;
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int dy = -CLUSTER_RADIUS_Y; dy <= CLUSTER_RADIUS_Y; dy++) {
            for (int dx = -CLUSTER_RADIUS_XZ; dx <= CLUSTER_RADIUS_XZ; dx++) {
                for (int dz = -CLUSTER_RADIUS_XZ; dz <= CLUSTER_RADIUS_XZ; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    cursor.method_10103(
                            pos.method_10263() + dx,
                            pos.method_10264() + dy,
                            pos.method_10260() + dz
                    );
                    // found is incremented only on a match, so at least one match is needed even
                    // when required is zero or less.
                    if (world.method_8320(cursor).method_26204() == block && ++found >= required) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A fixed pitch on the override wins over any range in the settings.
     */
    private static float pickPitch(SoundMapManager.SoundOverride idle, SoundMapManager.IdleSettings settings) {
        if (idle.pitch() != null) {
            return idle.pitch();
        }
        if (settings != null && (settings.pitchMin != null || settings.pitchMax != null)) {
            // A missing bound falls back to the other one, so setting only pitchMin 0.8 gives min
            // = max = 0.8 and a constant pitch.
            float min = settings.pitchMin != null ? settings.pitchMin : settings.pitchMax;
            float max = settings.pitchMax != null ? settings.pitchMax : settings.pitchMin;
            return min + RANDOM.method_43057() * (max - min);
        }
        // The default is 0.9 plus 0.2 times the random draw.
        return 0.9f + RANDOM.method_43057() * 0.2f;
    }
}
