// Stand-in for Fabric Loader's mod list and entrypoint runner.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    // Filled by the agent from every fabric.mod.json, in class path order, before it sets booted.
    static final Set<String> ids = new HashSet<>();
    static final List<String> main = new ArrayList<>(), client = new ArrayList<>();
    static volatile boolean booted;
    private static final AtomicBoolean entrypointsRun = new AtomicBoolean();

    private FabricLoaderImpl() {}

    // Instantiates every main entrypoint, then every client one; a second call does nothing.
    public static void runEntrypoints() {
        requireBoot();
        if (entrypointsRun.getAndSet(true)) return;
        for (String name : main) ((ModInitializer) create(name)).onInitialize();
        for (String name : client) ((ClientModInitializer) create(name)).onInitializeClient();
    }

    private static Object create(String name) {
        try {
            // Entrypoints here are plain class names, each built with its no-argument constructor
            // through the system class loader; Fabric Loader's default language adapter also
            // accepts field and method references.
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

    private static void requireBoot() {
        if (!booted) throw new IllegalStateException("Mod loader not booted: the host must start with -javaagent:<stubs jar>");
    }

    @Override
    public boolean isModLoaded(String id) {
        requireBoot();
        return ids.contains(id);
    }

    @Override
    public Path getGameDir() { return Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath(); }

    @Override
    public Path getConfigDir() {
        String dir = System.getProperty("fabric.configDir");
        try {
            return Files.createDirectories(dir != null ? Path.of(dir).toAbsolutePath() : getGameDir().resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
