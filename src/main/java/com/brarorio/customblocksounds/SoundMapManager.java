package com.brarorio.customblocksounds;

import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-block, per-state sound rules loaded from {@code customblocksounds:config/blockmap.json}
 * resources.
 *
 * <p>Format (JSON object):
 * <pre>{@code
 * { "minecraft:glass[facing=up]": "sound=minecraft:block.stone.fall, type=break, volume=0.5, pitch=0.5" }
 * }</pre>
 * Each value is a comma-separated parameter list; several entries may share the same
 * block key, each for a different {@code type}.
 *
 * <ul>
 *   <li>{@code type} (required) — sound category: {@code break}, {@code fall},
 *       {@code hit}, {@code step}/{@code walk}, {@code place} or {@code idle}/{@code ambient}</li>
 *   <li>{@code sound} — an explicit sound id for that category</li>
 *   <li>{@code volume}, {@code pitch} — 0..16, replace the vanilla volume/pitch for that
 *       category (at least one of {@code sound}, {@code volume} or {@code pitch} is required)</li>
 * </ul>
 *
 * <p>{@code type=idle} configures extra ambient noises for a block type. Parameters:
 * <ul>
 *   <li>{@code sound} (required) — explicit sound id to play</li>
 *   <li>{@code idle_chance} — 0..1</li>
 *   <li>{@code idle_cooldown} — seconds, 0..3600</li>
 *   <li>{@code idle_pitch_min}/{@code idle_pitch_max} — random pitch range, 0..16</li>
 *   <li>{@code idle_category} — sound category name (e.g. block, ambient, weather, player)</li>
 *   <li>{@code idle_air_above}, {@code idle_sky} — true/false exposure filters</li>
 *   <li>{@code idle_cluster} — 1..64</li>
 *   <li>{@code idle_time} — {@code day} or {@code night}</li>
 *   <li>{@code idle_weather} — {@code rain} or {@code clear}</li>
 * </ul>
 *
 * <p>Finer states override coarser ones regardless of JSON order; a category set
 * only by a coarser rule is inherited by a finer rule that doesn't mention it.
 *
 * <p>An optional special entry {@code customblocksounds:ambient} tunes the ambient
 * scanner instead of naming a block: {@code idle_samples} (1..700), {@code idle_radius}
 * (horizontal radius in blocks, 1..32), {@code idle_max_per_second} (1..1000).
 * Defaults: 6 / 16 / unlimited.
 *
 * <p>Invalid entries are logged and skipped. Per-state results are cached in concurrent maps.
 */
public final class SoundMapManager {
    public static final SoundMapManager INSTANCE = new SoundMapManager();

    public static final Logger LOGGER = LoggerFactory.getLogger("customblocksounds");

    /** Per-thread flag to bypass the sound rules. */
    public static final ThreadLocal<Boolean> BYPASS = ThreadLocal.withInitial(() -> false);

    public static final class_2960 BLOCKMAP_PATH = class_2960.method_60655("customblocksounds", "config/blockmap.json");

    /** The category a rule entry applies to. */
    public enum SoundKind {
        BREAK, FALL, HIT, IDLE, PLACE, STEP
    }

    /** Per-block idle-sound tuning (only set for {@code type=idle} entries with idle_* params). */
    public static final class IdleSettings {
        public final Float chance;          // 0..1
        public final Float cooldownSeconds; // 0..3600
        public final Float pitchMin;
        public final Float pitchMax;
        public final class_3419 category;
        public final boolean airAbove;
        public final boolean sky;
        public final Integer cluster;       // 1..64
        public final Boolean dayOnly;       // null = any time, true = day, false = night
        public final Boolean rainOnly;      // null = any weather, true = only rain, false = only clear
        /**
         * Mutable despite the final fields: one IdleSettings instance is shared by every block
         * state that resolves to this rule, so this timestamp is shared across them.
         */
        public volatile long lastPlayedNanos;

        IdleSettings(Float chance, Float cooldownSeconds, Float pitchMin, Float pitchMax,
                     class_3419 category, boolean airAbove, boolean sky,
                     Integer cluster, Boolean dayOnly, Boolean rainOnly) {
            this.chance = chance;
            this.cooldownSeconds = cooldownSeconds;
            this.pitchMin = pitchMin;
            this.pitchMax = pitchMax;
            this.category = category;
            this.airAbove = airAbove;
            this.sky = sky;
            this.cluster = cluster;
            this.dayOnly = dayOnly;
            this.rainOnly = rainOnly;
        }
    }

    /** Ambient-scanner settings from the special {@code customblocksounds:ambient} entry. */
    public record AmbientConfig(
            int samples,
            int radiusXz,
            int radiusY,
            int maxPerSecond
    ) {
        /**
         * radiusY 8 follows the same rule as parseAmbientConfig: max(4, 16 / 2).
         */
        public static final AmbientConfig DEFAULT =
                new AmbientConfig(6, 16, 8, Integer.MAX_VALUE);
    }

    /** The special blockmap key that tunes the ambient scanner instead of naming a block. */
    public static final String AMBIENT_CONFIG_KEY = "customblocksounds:ambient";

    /** A resolved sound for one category: explicit sound id and/or volume/pitch overrides. */
    public record SoundOverride(class_3414 sound, Float volume, Float pitch, IdleSettings idle) {
    }

    private record Rule(Map<class_2769<?>, Comparable<?>> props, EnumMap<SoundKind, SoundOverride> sounds) {
    }

    /**
     * Returned for every state without a matching rule, so it must stay empty.
     */
    private static final EnumMap<SoundKind, SoundOverride> EMPTY = new EnumMap<>(SoundKind.class);

    // Categories carried by the synthetic block sound group.
    private static final SoundKind[] GROUP_KINDS = {
            SoundKind.BREAK, SoundKind.STEP, SoundKind.PLACE, SoundKind.HIT, SoundKind.FALL
    };

    /**
     * These fields are replaced as whole objects in load and never mutated afterwards, so readers
     * on other threads see either the old set or the new one.
     */
    private volatile Map<class_2248, List<Rule>> rules = Map.of();
    private volatile ConcurrentHashMap<class_2680, EnumMap<SoundKind, SoundOverride>> resolvedCache = new ConcurrentHashMap<>();
    private volatile ConcurrentHashMap<class_2680, class_2498> groupCache = new ConcurrentHashMap<>();
    private volatile boolean hasRules = false;
    private volatile boolean hasIdleSounds = false;
    private volatile AmbientConfig ambientConfig = AmbientConfig.DEFAULT;
    /**
     * Not volatile. It is only touched by the loading thread and is published through
     * ambientConfig at the end of load.
     */
    private AmbientConfig pendingAmbient = AmbientConfig.DEFAULT; // accumulated during load()

    private SoundMapManager() {
    }

    /** Reloads rules from ALL {@code config/blockmap.json} resources across resource packs. */
    public void load(class_3300 manager) {
        Map<class_2248, List<Rule>> newRules = new HashMap<>();
        // Reset for each load so an ambient entry removed from all packs falls back to the
        // defaults.
        pendingAmbient = AmbientConfig.DEFAULT;
        int entries = 0;
        int files = 0;
        for (class_3298 resource : manager.method_14489(BLOCKMAP_PATH)) {
            String source = resource.method_14480();
            // parse writes into newRules as it reads. If a file fails partway, the entries and
            // ambient values read before the failure are kept, and the file is not counted in
            // files.
            try (BufferedReader reader = resource.method_43039()) {
                entries += parse(reader, source, newRules);
                files++;
            } catch (Exception e) {
                LOGGER.error("[CustomBlockSounds] Failed to read blockmap.json from pack '{}'", source, e);
            }
        }
        // True only if some idle override has a sound. Since addEntry rejects idle entries without
        // one, this means any idle rule at all.
        boolean idle = false;
        for (List<Rule> list : newRules.values()) {
            for (Rule rule : list) {
                SoundOverride override = rule.sounds().get(SoundKind.IDLE);
                if (override != null && override.sound() != null) {
                    idle = true;
                }
            }
        }
        // Swap in fresh maps so stale entries for removed blocks don't linger.
        rules = newRules;
        // The caches are replaced rather than cleared, so results resolved from the old rules are
        // dropped along with them.
        resolvedCache = new ConcurrentHashMap<>();
        groupCache = new ConcurrentHashMap<>();
        hasRules = !newRules.isEmpty();
        hasIdleSounds = idle;
        ambientConfig = pendingAmbient;
        if (files > 0) {
            LOGGER.info("[CustomBlockSounds] Loaded {} sound rule(s) from {} blockmap.json file(s)", entries, files);
        }
    }

    private int parse(BufferedReader reader, String source, Map<class_2248, List<Rule>> out) throws IOException {
        int count = 0;
        try (JsonReader json = new JsonReader(reader)) {
            json.setLenient(true); // tolerate non-strict JSON such as comments
            json.beginObject();
            while (json.hasNext()) {
                String key = json.nextName();
                // Values must be JSON strings. An object or array here makes nextString throw,
                // which aborts the rest of this file and is caught in load.
                String value = json.nextString();
                // The ambient key is compared ignoring case and surrounding spaces, and it is not
                // counted as a rule entry.
                if (AMBIENT_CONFIG_KEY.equalsIgnoreCase(key.trim())) {
                    parseAmbientConfig(value, source);
                } else if (addEntry(key, value, source, out)) {
                    count++;
                }
            }
            json.endObject();
        }
        return count;
    }

    /** Parses the {@code customblocksounds:ambient} entry into {@link #pendingAmbient}. */
    private void parseAmbientConfig(String value, String source) {
        // Starts from the values already pending, so several ambient entries (in one file or
        // across packs) merge parameter by parameter. A later entry changes only the parameters it
        // names.
        int samples = pendingAmbient.samples();
        int radiusXz = pendingAmbient.radiusXz();
        int maxPerSecond = pendingAmbient.maxPerSecond();
        for (String token : value.split(",")) {
            String[] kv = token.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            String param = kv[0].trim().toLowerCase(Locale.ROOT);
            String raw = kv[1].trim();
            switch (param) {
                case "idle_samples" -> {
                    Integer v = parseIntIn(raw, 1, 700);
                    if (v == null) LOGGER.warn("[CustomBlockSounds] ({}) Invalid idle_samples '{}' (expected 1..700)", source, raw);
                    else samples = v;
                }
                case "idle_radius" -> {
                    Integer v = parseIntIn(raw, 1, 32);
                    if (v == null) LOGGER.warn("[CustomBlockSounds] ({}) Invalid idle_radius '{}' (expected 1..32)", source, raw);
                    else radiusXz = v;
                }
                case "idle_max_per_second" -> {
                    Integer v = parseIntIn(raw, 1, 1000);
                    if (v == null) LOGGER.warn("[CustomBlockSounds] ({}) Invalid idle_max_per_second '{}' (expected 1..1000)", source, raw);
                    else maxPerSecond = v;
                }
                default -> LOGGER.warn("[CustomBlockSounds] ({}) Unknown ambient parameter '{}'", source, kv[0]);
            }
        }
        // The vertical radius is derived as half the horizontal one, but never below 4. For
        // example, 16 gives 8 (the default), 5 gives 4 and 32 gives 16.
        int radiusY = Math.max(4, radiusXz / 2);
        pendingAmbient = new AmbientConfig(samples, radiusXz, radiusY, maxPerSecond);
        LOGGER.info("[CustomBlockSounds] ({}) Ambient scanner: samples={}, radius={}, maxPerSecond={}",
                source, samples, radiusXz, maxPerSecond == Integer.MAX_VALUE ? "unlimited" : String.valueOf(maxPerSecond));
    }

    private boolean addEntry(String key, String value, String source, Map<class_2248, List<Rule>> out) {
        // 1) Split block id and optional [property list].
        String blockPart = key.trim();
        String propsPart = null;
        // The block id is split at the first '['. "minecraft:glass[]" gives an empty filter that
        // matches every state of the block.
        int bracket = blockPart.indexOf('[');
        if (bracket >= 0) {
            if (!blockPart.endsWith("]")) {
                LOGGER.warn("[CustomBlockSounds] ({}) Malformed blockstate key '{}': missing ']'", source, key);
                return false;
            }
            propsPart = blockPart.substring(bracket + 1, blockPart.length() - 1);
            blockPart = blockPart.substring(0, bracket);
        }

        // 2) Resolve the block.
        class_2960 blockId;
        try {
            // Lowercased first, so case in the block id does not matter. A syntax error in the id
            // skips only this entry.
            blockId = class_2960.method_60654(blockPart.toLowerCase(Locale.ROOT));
        } catch (Exception e) {
            LOGGER.warn("[CustomBlockSounds] ({}) Invalid block id '{}'", source, blockPart);
            return false;
        }
        class_2248 block = class_7923.field_41175.method_17966(blockId).orElse(null);
        if (block == null) {
            LOGGER.warn("[CustomBlockSounds] ({}) Unknown block '{}', entry skipped", source, blockId);
            return false;
        }

        // 3) Resolve the optional property filter (canonical, order-independent form).
        Map<class_2769<?>, Comparable<?>> props = new HashMap<>();
        if (propsPart != null && !propsPart.isBlank()) {
            for (String pair : propsPart.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) {
                    LOGGER.warn("[CustomBlockSounds] ({}) Malformed property '{}' in '{}'", source, pair, key);
                    return false;
                }
                String propName = kv[0].trim();
                // Property names are matched as written, without lowercasing; only surrounding
                // spaces are trimmed.
                class_2769<?> property = block.method_9595().method_11663(propName);
                if (property == null) {
                    LOGGER.warn("[CustomBlockSounds] ({}) Block '{}' has no property '{}', entry skipped",
                            source, blockId, propName);
                    return false;
                }
                if (!putProperty(props, property, kv[1].trim())) {
                    LOGGER.warn("[CustomBlockSounds] ({}) Invalid value '{}' for property '{}' of '{}', entry skipped",
                            source, kv[1].trim(), propName, blockId);
                    return false;
                }
            }
        }

        // 4) Parse the value parameters.
        String soundRaw = null;
        String typeRaw = null;
        Float volume = null;
        Float pitch = null;
        Float idleChance = null;
        Float idleCooldown = null;
        Float idlePitchMin = null;
        Float idlePitchMax = null;
        class_3419 idleCategory = null;
        boolean idleAirAbove = false;
        boolean idleSky = false;
        Integer idleCluster = null;
        Boolean idleDayOnly = null;
        Boolean idleRainOnly = null;
        boolean anyIdleParam = false;
        // Since values are split on ',', no parameter value can contain a comma. Tokens without
        // '=' are skipped silently, and a repeated parameter keeps its last value.
        for (String token : value.split(",")) {
            String[] kv = token.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            String param = kv[0].trim().toLowerCase(Locale.ROOT);
            String paramValue = kv[1].trim();
            switch (param) {
                case "sound" -> soundRaw = paramValue;
                case "type" -> typeRaw = paramValue;
                case "volume", "pitch" -> {
                    Float parsed = parseFloatIn(paramValue, MIN_VOLUME_PITCH, MAX_VOLUME_PITCH);
                    if (parsed == null) {
                        LOGGER.warn("[CustomBlockSounds] ({}) Invalid {} '{}' in '{}' " +
                                        "(expected a number {}..{}), entry skipped",
                                source, param, paramValue, value, MIN_VOLUME_PITCH, MAX_VOLUME_PITCH);
                        return false;
                    }
                    if (param.equals("volume")) volume = parsed; else pitch = parsed;
                }
                case "idle_chance" -> {
                    anyIdleParam = true;
                    idleChance = parseFloatIn(paramValue, 0.0f, 1.0f);
                    if (idleChance == null) {
                        LOGGER.warn("[CustomBlockSounds] ({}) Invalid idle_chance '{}' (expected 0..1), entry skipped", source, paramValue);
                        return false;
                    }
                }
                case "idle_cooldown" -> {
                    anyIdleParam = true;
                    idleCooldown = parseFloatIn(paramValue, 0.0f, 3600.0f);
                    if (idleCooldown == null) {
                        LOGGER.warn("[CustomBlockSounds] ({}) Invalid idle_cooldown '{}' (expected seconds 0..3600), entry skipped", source, paramValue);
                        return false;
                    }
                }
                case "idle_pitch_min", "idle_pitch_max" -> {
                    anyIdleParam = true;
                    Float parsed = parseFloatIn(paramValue, MIN_VOLUME_PITCH, MAX_VOLUME_PITCH);
                    if (parsed == null) {
                        LOGGER.warn("[CustomBlockSounds] ({}) Invalid {} '{}' (expected {}..{}), entry skipped",
                                source, param, paramValue, MIN_VOLUME_PITCH, MAX_VOLUME_PITCH);
                        return false;
                    }
                    if (param.equals("idle_pitch_min")) idlePitchMin = parsed; else idlePitchMax = parsed;
                }
                case "idle_category" -> {
                    anyIdleParam = true;
                    idleCategory = parseCategory(paramValue);
                    if (idleCategory == null) {
                        LOGGER.warn("[CustomBlockSounds] ({}) Unknown idle_category '{}' " +
                                        "(e.g. block/ambient/weather/player), entry skipped", source, paramValue);
                        return false;
                    }
                }
                case "idle_air_above", "idle_sky" -> {
                    anyIdleParam = true;
                    Boolean parsed = parseBool(paramValue);
                    if (parsed == null) {
                        LOGGER.warn("[CustomBlockSounds] ({}) Invalid {} '{}' (expected true/false), entry skipped", source, param, paramValue);
                        return false;
                    }
                    if (param.equals("idle_air_above")) idleAirAbove = parsed; else idleSky = parsed;
                }
                case "idle_cluster" -> {
                    anyIdleParam = true;
                    idleCluster = parseIntIn(paramValue, 1, 64);
                    if (idleCluster == null) {
                        LOGGER.warn("[CustomBlockSounds] ({}) Invalid idle_cluster '{}' (expected 1..64), entry skipped", source, paramValue);
                        return false;
                    }
                }
                case "idle_time" -> {
                    anyIdleParam = true;
                    switch (paramValue.toLowerCase(Locale.ROOT)) {
                        case "day" -> idleDayOnly = Boolean.TRUE;
                        case "night" -> idleDayOnly = Boolean.FALSE;
                        default -> {
                            LOGGER.warn("[CustomBlockSounds] ({}) Invalid idle_time '{}' (expected day/night), entry skipped", source, paramValue);
                            return false;
                        }
                    }
                }
                case "idle_weather" -> {
                    anyIdleParam = true;
                    switch (paramValue.toLowerCase(Locale.ROOT)) {
                        case "rain" -> idleRainOnly = Boolean.TRUE;
                        case "clear" -> idleRainOnly = Boolean.FALSE;
                        default -> {
                            LOGGER.warn("[CustomBlockSounds] ({}) Invalid idle_weather '{}' (expected rain/clear), entry skipped", source, paramValue);
                            return false;
                        }
                    }
                }
                // Unknown parameters only log at debug level and do not reject the entry.
                default -> LOGGER.debug("[CustomBlockSounds] ({}) Ignoring unknown parameter '{}' in '{}'",
                        source, kv[0], value);
            }
        }
        if (typeRaw == null) {
            LOGGER.warn("[CustomBlockSounds] ({}) Entry for '{}' needs a 'type=' parameter: '{}'", source, key, value);
            return false;
        }
        // This check runs before the type is known. An idle entry with only volume or pitch passes
        // here and is then rejected in step 5.
        if (soundRaw == null && volume == null && pitch == null) {
            LOGGER.warn("[CustomBlockSounds] ({}) Entry for '{}' needs at least one of 'sound=', 'volume=', 'pitch=': '{}'",
                    source, key, value);
            return false;
        }
        SoundKind kind = parseKind(typeRaw);
        if (kind == null) {
            LOGGER.warn("[CustomBlockSounds] ({}) Unknown sound type '{}' (expected break/fall/hit/idle/place/step)",
                    source, typeRaw);
            return false;
        }
        // Idle parameters on a non-idle type are dropped with a warning, but the entry itself is
        // still kept.
        if (anyIdleParam && kind != SoundKind.IDLE) {
            LOGGER.warn("[CustomBlockSounds] ({}) idle_* parameters are only valid with type=idle, ignoring them in '{}'",
                    source, value);
            anyIdleParam = false;
        }
        // The order check applies only when both bounds are given.
        if (idlePitchMin != null && idlePitchMax != null && idlePitchMin > idlePitchMax) {
            LOGGER.warn("[CustomBlockSounds] ({}) idle_pitch_min > idle_pitch_max in '{}', entry skipped", source, value);
            return false;
        }

        // 5) Resolve the sound override (optional: volume/pitch alone is enough).
        class_3414 sound = null;
        if (soundRaw != null) {
            sound = parseSound(soundRaw, source);
            if (sound == null) {
                return false; // parseSound already logged the reason
            }
        } else if (kind == SoundKind.IDLE) {
            // Blocks have no vanilla idle sound to adjust — an idle entry always names one.
            LOGGER.warn("[CustomBlockSounds] ({}) type=idle requires a 'sound=' parameter " +
                    "(vanilla has no idle sound to adjust): '{}'", source, value);
            return false;
        }
        IdleSettings idleSettings = null;
        // Null when an idle entry has no idle_* parameters, so readers of SoundOverride.idle must
        // accept null. The two exposure filters default to false.
        if (kind == SoundKind.IDLE && anyIdleParam) {
            idleSettings = new IdleSettings(idleChance, idleCooldown, idlePitchMin, idlePitchMax,
                    idleCategory, idleAirAbove, idleSky, idleCluster, idleDayOnly, idleRainOnly);
        }
        SoundOverride override = new SoundOverride(sound, volume, pitch, idleSettings);

        // 6) Merge into the block's rule list (same property combo -> later entry wins).
        List<Rule> list = out.computeIfAbsent(block, b -> new ArrayList<>());
        for (Rule rule : list) {
            if (rule.props().equals(props)) {
                rule.sounds().put(kind, override);
                return true;
            }
        }
        EnumMap<SoundKind, SoundOverride> sounds = new EnumMap<>(SoundKind.class);
        sounds.put(kind, override);
        list.add(new Rule(props, sounds));
        return true;
    }

    /**
     * The type parameter ties the parsed value to the property's own value type before it is
     * stored untyped.
     */
    private static <T extends Comparable<T>> boolean putProperty(
            Map<class_2769<?>, Comparable<?>> map, class_2769<T> property, String value) {
        Optional<T> parsed = property.method_11900(value);
        if (parsed.isEmpty()) {
            return false;
        }
        map.put(property, parsed.get());
        return true;
    }

    private static SoundKind parseKind(String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "break" -> SoundKind.BREAK;
            case "fall" -> SoundKind.FALL;
            case "hit" -> SoundKind.HIT;
            case "step", "walk" -> SoundKind.STEP;
            case "place" -> SoundKind.PLACE;
            case "idle", "ambient" -> SoundKind.IDLE;
            default -> null;
        };
    }

    /** Maps {@code idle_category} names to sound categories (e.g. block, ambient, weather). */
    private static class_3419 parseCategory(String raw) {
        for (class_3419 category : class_3419.values()) {
            // Category names compare ignoring case.
            if (category.method_14840().equalsIgnoreCase(raw)) {
                return category;
            }
        }
        return null;
    }

    private static Boolean parseBool(String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            // Besides true and false, 1/yes and 0/no are accepted, in any case.
            case "true", "1", "yes" -> Boolean.TRUE;
            case "false", "0", "no" -> Boolean.FALSE;
            default -> null;
        };
    }

    /** Accepted range for {@code volume=}/{@code pitch=} and the idle pitch parameters. */
    private static final float MIN_VOLUME_PITCH = 0.0f;
    private static final float MAX_VOLUME_PITCH = 16.0f;

    private static Float parseFloatIn(String raw, float min, float max) {
        try {
            float value = Float.parseFloat(raw);
            // NaN fails every comparison, so without the explicit check it would pass the range
            // test. Infinities are rejected by the range test.
            if (Float.isNaN(value) || value < min || value > max) {
                return null;
            }
            return value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer parseIntIn(String raw, int min, int max) {
        try {
            // Only whole numbers are accepted; "6.0" is rejected.
            int value = Integer.parseInt(raw);
            if (value < min || value > max) {
                return null;
            }
            return value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private class_3414 parseSound(String raw, String source) {
        // With more than one ':' only the last namespace:path pair is kept.
        String id = raw.toLowerCase(Locale.ROOT);
        // Only the last two ':'-separated parts are kept. For example, "a:b:c" becomes "b:c".
        String[] parts = id.split(":");
        if (parts.length > 2) {
            id = parts[parts.length - 2] + ":" + parts[parts.length - 1];
        }
        try {
            return class_3414.method_47908(class_2960.method_60654(id));
        } catch (Exception e) {
            LOGGER.warn("[CustomBlockSounds] ({}) Invalid sound id '{}'", source, raw);
            return null;
        }
    }

    /**
     * Returns a synthetic sound group overriding whichever group categories have a rule
     * for {@code state}, or {@code null} to keep vanilla behavior. Categories without a
     * rule keep the vanilla sound from {@code vanilla}. Results are cached per state.
     */
    public class_2498 getGroupOverride(class_2680 state, Supplier<class_2498> vanilla) {
        // The fast path avoids filling resolvedCache for every state when no rules are loaded.
        if (!hasRules) {
            return null;
        }
        // Read before resolving: load swaps groupCache last, so a group built from the old rules
        // can only be stored in the old cache.
        ConcurrentHashMap<class_2680, class_2498> cache = groupCache;
        EnumMap<SoundKind, SoundOverride> sounds = resolve(state);
        // When a state matches only idle rules, this and the GROUP_KINDS check return null, so the
        // vanilla group is kept.
        if (sounds.isEmpty()) {
            return null;
        }
        boolean groupRelevant = false;
        for (SoundKind kind : GROUP_KINDS) {
            if (sounds.containsKey(kind)) {
                groupRelevant = true;
                break;
            }
        }
        if (!groupRelevant) {
            return null;
        }
        // Built once per state. The vanilla supplier is only called on the first miss, and later
        // calls reuse that result.
        return cache.computeIfAbsent(state, s -> {
            class_2498 base = vanilla.get();
            EnumMap<SoundKind, Float> volumes = new EnumMap<>(SoundKind.class);
            EnumMap<SoundKind, Float> pitches = new EnumMap<>(SoundKind.class);
            for (SoundKind kind : GROUP_KINDS) {
                SoundOverride override = sounds.get(kind);
                if (override == null) {
                    continue;
                }
                // The volume and pitch maps hold only categories whose rule set them; any other
                // category keeps the base volume and pitch passed above.
                if (override.volume() != null) volumes.put(kind, override.volume());
                if (override.pitch() != null) pitches.put(kind, override.pitch());
            }
            return new TypedBlockSoundGroup(
                    base.method_10597(),
                    base.method_10599(),
                    soundOrDefault(sounds, SoundKind.BREAK, base.method_10595()),
                    soundOrDefault(sounds, SoundKind.STEP, base.method_10594()),
                    soundOrDefault(sounds, SoundKind.PLACE, base.method_10598()),
                    soundOrDefault(sounds, SoundKind.HIT, base.method_10596()),
                    soundOrDefault(sounds, SoundKind.FALL, base.method_10593()),
                    volumes,
                    pitches
            );
        });
    }

    private static class_3414 soundOrDefault(EnumMap<SoundKind, SoundOverride> sounds, SoundKind kind,
                                             class_3414 fallback) {
        SoundOverride override = sounds.get(kind);
        return override != null && override.sound() != null ? override.sound() : fallback;
    }

    /** The idle override for {@code state} (a {@code type=idle} rule), or {@code null}. */
    public SoundOverride getIdleOverride(class_2680 state) {
        if (!hasIdleSounds) {
            return null;
        }
        return resolve(state).get(SoundKind.IDLE);
    }

    /** True if any loaded rule configures idle (ambient) sounds. */
    public boolean hasIdleSounds() {
        return hasIdleSounds;
    }

    /** True if any block rules at all are loaded. */
    public boolean hasRules() {
        return hasRules;
    }

    /** The resolved override for one category, or {@code null} (per-state cached). */
    public SoundOverride getOverride(class_2680 state, SoundKind kind) {
        if (!hasRules) {
            return null;
        }
        return resolve(state).get(kind);
    }

    /** The configured ambient-scanner settings (defaults if no {@code ambient} entry exists). */
    public AmbientConfig getAmbientConfig() {
        return ambientConfig;
    }

    /**
     * Every queried state gets a cache entry, including states of blocks without rules. The
     * returned map is shared: the same instance is handed to every caller, and EMPTY is shared by
     * all states, so callers must only read it.
     */
    private EnumMap<SoundKind, SoundOverride> resolve(class_2680 state) {
        return resolvedCache.computeIfAbsent(state, s -> {
            List<Rule> list = rules.get(s.method_26204());
            if (list == null) {
                return EMPTY;
            }
            List<Rule> matching = new ArrayList<>();
            for (Rule rule : list) {
                if (matches(s, rule)) {
                    matching.add(rule);
                }
            }
            if (matching.isEmpty()) {
                return EMPTY;
            }
            // Apply less-specific rules first; more specific rules only override
            // the categories they actually define, so the rest is inherited.
            matching.sort(Comparator.comparingInt(r -> r.props().size()));
            EnumMap<SoundKind, SoundOverride> resolved = new EnumMap<>(SoundKind.class);
            for (Rule rule : matching) {
                resolved.putAll(rule.sounds());
            }
            return resolved;
        });
    }

    private static boolean matches(class_2680 state, Rule rule) {
        for (Map.Entry<class_2769<?>, Comparable<?>> entry : rule.props().entrySet()) {
            // The property always belongs to this block, since it was looked up from the block's
            // own state definition in addEntry.
            if (!state.method_11654(entry.getKey()).equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }
}
