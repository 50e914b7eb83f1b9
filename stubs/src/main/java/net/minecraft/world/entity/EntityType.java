// Stand-in for Minecraft's entity type: id, size and the factory of client copies.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public record EntityType<T extends Entity>(String id, BiFunction<EntityType<T>, Level, T> factory, float width,
                                           float height, float eyeHeight) {
    public T create(Level level) {
        return factory.apply(this, level);
    }
}
