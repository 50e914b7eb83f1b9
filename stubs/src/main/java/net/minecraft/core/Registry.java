// Stand-in for Minecraft's registry: an ordered map from id to value.
package net.minecraft.core;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, Holder<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();
    public final ResourceKey<Registry<T>> key;

    public Registry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    public static <V extends T, T> V register(Registry<T> registry, Identifier id, V value) {
        registry.add(id, value);
        return value;
    }

    public static <V extends T, T> V register(Registry<T> registry, ResourceKey<T> key, V value) {
        return register(registry, key.identifier(), value);
    }

    public static <T> Holder<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.add(id, value);
    }

    /** An id is taken once; a second registration is an error, as in the game. */
    private Holder<T> add(Identifier id, T value) {
        // Only ids are checked: a value under a second id is accepted and getKey then gives the
        // new id, whereas Minecraft rejects duplicate values.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.identifier());
        Holder<T> holder = new Holder<>(id, value);
        byId.put(id, holder);
        ids.put(value, id);
        return holder;
    }

    public T getValue(Identifier id) {
        Holder<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public Holder<T> get(Identifier id) {
        return byId.get(id);
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Collection<Holder<T>> holders() {
        return byId.values();
    }
}
