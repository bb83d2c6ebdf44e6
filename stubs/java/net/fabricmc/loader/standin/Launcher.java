// Stand-in for Fabric Loader's launcher (see README): reads every fabric.mod.json on the class path,
// has the real Mixin library apply the mods' mixins while a transforming class loader loads the game
// and the mods, starts the stand-in client, calls the client entrypoints, then runs the client with
// the resource-pack folders given as arguments.
package net.fabricmc.loader.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    /** Handed over by Mixin through {@link StandInMixinService#offer}. */
    static IMixinTransformer transformer;

    private Launcher() {}

    public static void main(String[] packs) throws Exception {
        List<String> mixinConfigs = new ArrayList<>();
        List<String> entrypoints = new ArrayList<>();
        List<String> childFirst = new ArrayList<>(List.of("net.minecraft.", "net.fabricmc.fabric.", "net.fabricmc.api."));
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                if (mod.has("mixins")) {
                    mod.getAsJsonArray("mixins").forEach(config -> mixinConfigs.add(config.getAsString()));
                }
                JsonObject points = mod.getAsJsonObject("entrypoints");
                if (points != null && points.has("client")) {
                    for (JsonElement point : points.getAsJsonArray("client")) {
                        String name = point.getAsString();
                        entrypoints.add(name);
                        // The mod's own classes: its entrypoint's package and those below it.
                        childFirst.add(name.substring(0, name.lastIndexOf('.') + 1));
                    }
                }
            }
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        mixinConfigs.forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // The game and the mods are reached only by reflection through this loader, so that all
        // they use is defined by it, with the mixins applied.
        ClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader(), childFirst);
        Class<?> client = loader.loadClass("net.minecraft.client.main.Main");
        client.getMethod("start").invoke(null);
        for (String name : entrypoints) {
            Object entrypoint = loader.loadClass(name).getConstructor().newInstance();
            entrypoint.getClass().getMethod("onInitializeClient").invoke(entrypoint);
        }
        client.getMethod("run", String[].class).invoke(null, (Object) packs);
    }

    /** Defines the game's and the mods' classes itself, through the Mixin transformer. */
    private static final class GameClassLoader extends ClassLoader {
        private final List<String> childFirst;

        GameClassLoader(ClassLoader parent, List<String> childFirst) {
            super(parent);
            this.childFirst = childFirst;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (childFirst.stream().noneMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes;
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (in == null) {
                            throw new ClassNotFoundException(name);
                        }
                        bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }
    }
}
