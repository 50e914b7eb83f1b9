// Stand-in for Fabric Loader's mod list and entrypoint runner.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    // One fabric.mod.json: its id, entrypoint class names and mixin config names.
    public record Mod(String id, List<String> main, List<String> client, List<String> mixins) {}

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private boolean booted;
    private boolean entrypointsRun;

    private FabricLoaderImpl() {}

    // Called by the agent once every fabric.mod.json is read.
    synchronized void boot(List<Mod> found) {
        for (Mod mod : found) {
            if (mods.putIfAbsent(mod.id(), mod) != null) throw new IllegalStateException("Duplicate mod id " + mod.id());
        }
        booted = true;
    }

    public synchronized List<Mod> getMods() {
        requireBoot();
        return List.copyOf(mods.values());
    }

    // Instantiates every main entrypoint, then every client one; a second call does nothing.
    public static void runEntrypoints() {
        List<Mod> all;
        synchronized (INSTANCE) {
            INSTANCE.requireBoot();
            if (INSTANCE.entrypointsRun) return;
            INSTANCE.entrypointsRun = true;
            all = new ArrayList<>(INSTANCE.mods.values());
        }
        for (Mod mod : all) {
            for (String name : mod.main()) ((ModInitializer) create(name)).onInitialize();
        }
        for (Mod mod : all) {
            for (String name : mod.client()) ((ClientModInitializer) create(name)).onInitializeClient();
        }
    }

    private static Object create(String name) {
        try {
            return Class.forName(name, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            // The constructor's own failure goes up as it is.
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new IllegalStateException("Entrypoint " + name + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + name, e);
        }
    }

    private void requireBoot() {
        if (!booted) {
            throw new IllegalStateException("Mod loader not booted: the host must start with -javaagent:<stubs jar>");
        }
    }

    @Override
    public synchronized boolean isModLoaded(String id) {
        requireBoot();
        return mods.containsKey(id);
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        String dir = System.getProperty("fabric.configDir");
        Path path = dir != null ? Path.of(dir).toAbsolutePath() : getGameDir().resolve("config");
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
