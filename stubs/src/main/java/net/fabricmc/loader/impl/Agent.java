// Stand-in for Fabric Loader's launcher: reads the mods, boots Mixin and transforms classes.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Agent {
    // Classes Mixin must never touch: the JDK, the libraries and this boot package.
    private static final String[] SKIPPED = {"java/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/asm/", "com/google/", "org/slf4j/", "org/junit/", "org/apache/maven/", "net/fabricmc/loader/impl/"};

    private Agent() {}

    public static void premain(String args, Instrumentation inst) {
        try {
            boot(inst);
        } catch (Throwable t) {
            // Without this the JVM aborts with an assertion message.
            halt("Mod loader failed to start: " + t, t);
        }
    }

    private static void halt(String message, Throwable t) {
        System.err.println(message);
        t.printStackTrace();
        System.err.flush();
        Runtime.getRuntime().halt(1);
    }

    private static void boot(Instrumentation inst) throws IOException {
        // Jars in <gameDir>/mods join the class path first, so one search finds every fabric.mod.json.
        File[] jars = FabricLoaderImpl.INSTANCE.getGameDir().resolve("mods").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) inst.appendToSystemClassLoaderSearch(new JarFile(jar));
        }
        List<String> mixins = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            String id = readMod(url, mixins);
            if (!FabricLoaderImpl.ids.add(id)) throw new IllegalStateException("Duplicate mod id " + id);
        }
        FabricLoaderImpl.booted = true;
        MixinBootstrap.init();
        for (String name : mixins) Mixins.addConfiguration(name);
        // Without this move no mixin applies, and nothing says so.
        StandInMixinService.PlatformAgent.phaseConsumer.accept(Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null) return null;
                for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
                String dotted = name.replace('/', '.');
                try {
                    synchronized (transformer) {
                        byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                        return out == bytes ? null : out;
                    }
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unchanged: stop loudly instead.
                    halt("Mixin failed to apply to " + dotted, t);
                    return null;
                }
            }
        });
    }

    // Adds one mod's entrypoints to the loader and its mixin config names to mixins; returns its id.
    private static String readMod(URL url, List<String> mixins) throws IOException {
        try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            if (!json.has("id")) throw new IllegalStateException("No id in " + url);
            JsonObject entry = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
            strings(entry.get("main"), "value", FabricLoaderImpl.main);
            strings(entry.get("client"), "value", FabricLoaderImpl.client);
            strings(json.get("mixins"), "config", mixins);
            return json.get("id").getAsString();
        } catch (RuntimeException e) {
            throw new IllegalStateException("Bad mod metadata in " + url + ": " + e.getMessage(), e);
        }
    }

    // A JSON list of strings; an object entry gives its `key` field ({"config": ...}, {"value": ...}).
    private static void strings(JsonElement list, String key, List<String> out) {
        if (list == null) return;
        for (JsonElement e : list.getAsJsonArray()) out.add(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString());
    }
}
