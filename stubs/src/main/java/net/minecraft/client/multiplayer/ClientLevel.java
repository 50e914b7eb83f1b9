// Stand-in for Minecraft's client level: copies of the server's entities, ticked each client tick.
package net.minecraft.client.multiplayer;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    @Override
    public boolean isClientSide() { return true; }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public void retain(Set<Integer> ids) { entities.removeIf(e -> !ids.contains(e.getId())); }

    public void tickEntities() {
        // Every entity is ticked here, passengers included, whereas Minecraft's client skips
        // passengers and removed entities in this loop.
        for (Entity e : getAllEntities()) tickNonPassenger(e);
    }

    public void tickNonPassenger(Entity entity) {
        entity.tickCount++;
        entity.tick();
    }
}
