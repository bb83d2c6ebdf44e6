// Stand-in for the game's client (see README): a client in an empty world that reloads resources
// from the pack folders given, then runs console commands from standard input, one a line.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4013;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Unlike the game's entry point, which has a main method that parses launch options, this class
 * has no main method and offers start and run to its caller.
 */
public final class Main {
    private static final String[] KINDS = {"break", "step", "place", "hit", "fall"};
    private static final List<Function<class_2498, class_3414>> SOUNDS = List.of(
            class_2498::method_10595, class_2498::method_10594, class_2498::method_10598,
            class_2498::method_10596, class_2498::method_10593);
    private static class_634 networkHandler;

    private Main() {}

    /** Starts the client in its world, with its network handler. */
    public static void start() {
        class_310.method_1551();
        networkHandler = new class_634();
    }

    /** Reloads resources from the pack folders, then runs commands until the end of input. */
    public static void run(String[] packs) throws IOException {
        class_310 client = class_310.method_1551();
        List<Path> folders = Arrays.stream(packs).map(Path::of).toList();
        reload(folders);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            try {
                command(client, line.trim().split("\\s+"), folders);
            } catch (Exception e) {
                System.out.println("bad command '" + line + "': " + e);
            }
            client.runTasks();
        }
    }

    private static void command(class_310 client, String[] words, List<Path> packs) throws InterruptedException {
        class_638 world = client.field_1687;
        switch (words[0]) {
            case "reload" -> reload(packs);
            case "block" -> world.setBlock(pos(words, 1), state(words[4]));
            case "fill" -> {
                class_2338 from = pos(words, 1);
                class_2338 to = pos(words, 4);
                class_2680 state = state(words[7]);
                for (int x = from.method_10263(); x <= to.method_10263(); x++) {
                    for (int y = from.method_10264(); y <= to.method_10264(); y++) {
                        for (int z = from.method_10260(); z <= to.method_10260(); z++) {
                            world.setBlock(new class_2338(x, y, z), state);
                        }
                    }
                }
            }
            case "player" -> client.field_1724 = new class_746(pos(words, 1));
            case "time" -> world.timeOfDay = Long.parseLong(words[1]);
            case "rain" -> world.raining = switch (words[1]) {
                case "true" -> true;
                case "false" -> false;
                default -> throw new IllegalArgumentException("rain takes true or false");
            };
            case "tick" -> {
                // Each tick here fires only the end-of-tick event, with no start-of-tick event and
                // no change to world time or rain, unlike a game tick.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                }
            }
            case "sound" -> {
                class_2767 packet = new class_2767(new class_6880<>(class_3414.method_47908(class_2960.method_60654(words[1]))),
                        class_3419.field_15245, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6]),
                        words.length > 7 ? Long.parseLong(words[7]) : 0L);
                // Delivered from a network thread, as the game receives it.
                Thread network = new Thread(() -> networkHandler.method_11146(packet), "Netty Client IO");
                network.start();
                network.join();
            }
            case "group" -> {
                class_2498 group = world.method_8320(pos(words, 1)).method_26231();
                for (int i = 0; i < KINDS.length; i++) {
                    class_3414 sound = SOUNDS.get(i).apply(group);
                    float volume = group.method_10597();
                    float pitch = group.method_10599();
                    System.out.printf(Locale.ROOT, "group %s %s volume=%.2f pitch=%.2f%n", KINDS[i], sound.comp_3319(), volume, pitch);
                }
            }
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    /** Reloads resources as the game does: each reload listener reads the packs anew. */
    private static void reload(List<Path> packs) {
        class_3300 manager = new class_3300(packs);
        // Only synchronous reloaders are run, one after another on this thread, while the game
        // also runs the other listeners and does part of their work off the main thread.
        for (IdentifiableResourceReloadListener listener : ResourceManagerHelper.get(class_3264.field_14188).listeners()) {
            if (listener instanceof class_4013 reloader) {
                reloader.method_14491(manager);
            }
        }
    }

    private static class_2338 pos(String[] words, int first) {
        return class_2338.method_49637(Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]),
                Double.parseDouble(words[first + 2]));
    }

    /** A block state written as the game writes it: id[property=value,...]. */
    public static class_2680 state(String text) {
        int bracket = text.indexOf('[');
        class_2960 id = class_2960.method_60654(bracket < 0 ? text : text.substring(0, bracket));
        class_2248 block = class_7923.field_41175.method_17966(id)
                .orElseThrow(() -> new IllegalArgumentException("unknown block " + id));
        Map<class_2769<?>, Comparable<?>> wanted = new HashMap<>();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                class_2769<?> property = block.method_9595().method_11663(kv[0]);
                Comparable<?> value = property == null || kv.length < 2 ? null : property.method_11900(kv[1]).orElse(null);
                if (value == null) {
                    throw new IllegalArgumentException("bad property " + pair);
                }
                wanted.put(property, value);
            }
        }
        return block.method_9595().states.stream()
                .filter(state -> wanted.entrySet().stream().allMatch(e -> state.method_11654(e.getKey()).equals(e.getValue())))
                .findFirst().orElseThrow();
    }
}
