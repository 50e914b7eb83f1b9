// Stand-in for Fabric Loader's launcher: reads the mods, boots Mixin and transforms classes.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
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
import org.spongepowered.asm.mixin.FabricUtil;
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
            System.err.println("Mod loader failed to start: " + t);
            t.printStackTrace();
            System.err.flush();
            Runtime.getRuntime().halt(1);
        }
    }

    private static void boot(Instrumentation inst) throws IOException {
        // Jars in <gameDir>/mods join the class path first, so one search finds every fabric.mod.json.
        File[] jars = FabricLoaderImpl.INSTANCE.getGameDir().resolve("mods").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) inst.appendToSystemClassLoaderSearch(new JarFile(jar));
        }
        List<FabricLoaderImpl.Mod> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            mods.add(readMod(url));
        }
        FabricLoaderImpl.INSTANCE.boot(mods);
        MixinBootstrap.init();
        for (FabricLoaderImpl.Mod mod : mods) {
            for (String name : mod.mixins()) {
                Mixins.addConfiguration(name);
                // Names the mod in Mixin's error messages.
                Mixins.getConfigs().stream().filter(c -> c.getName().equals(name))
                    .forEach(c -> c.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod.id()));
            }
        }
        // Without this move no mixin applies, and nothing says so.
        StandInPlatformAgent.phaseConsumer.accept(Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || skipped(name)) return null;
                try {
                    synchronized (transformer) {
                        byte[] out = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                        return out == bytes ? null : out;
                    }
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unchanged: stop loudly instead.
                    System.err.println("Mixin failed to apply to " + name.replace('/', '.'));
                    t.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) if (name.startsWith(prefix)) return true;
        return false;
    }

    private static FabricLoaderImpl.Mod readMod(URL url) throws IOException {
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            if (!json.has("id")) throw new IllegalStateException("No id in " + url);
            JsonObject entry = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
            return new FabricLoaderImpl.Mod(json.get("id").getAsString(), strings(entry.get("main"), "value"),
                strings(entry.get("client"), "value"), strings(json.get("mixins"), "config"));
        } catch (RuntimeException e) {
            throw new IllegalStateException("Bad mod metadata in " + url + ": " + e.getMessage(), e);
        }
    }

    // A JSON list of strings; an object entry gives its `key` field ({"config": ...}, {"value": ...}).
    private static List<String> strings(JsonElement list, String key) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        for (JsonElement e : (JsonArray) list) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString());
        }
        return out;
    }
}
