// Stand-in for Minecraft's server level: entity ticks, sounds (printed) and particles (counted).
package net.minecraft.server.level;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public final Map<String, Integer> particles = new TreeMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public boolean isClientSide() { return false; }

    public MinecraftServer getServer() { return server; }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Particles are only counted per type, and the count passed in is returned, while
        // Minecraft returns the number of players it sent them to.
        particles.merge(type.toString(), count, Integer::sum);
        return count;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The excluded player, the source, the volume and the pitch are ignored, and the sound is
        // only printed.
        Main.out.println("[sound] " + sound.location() + " at " + pos.toShortString());
    }

    public void removePlayer(ServerPlayer player) { entities.remove(player); }

    /** Dead players wait for their respawn without ticking. */
    public void tick() {
        for (Entity e : getAllEntities()) {
            if (e.isRemoved() || !e.isAlive()) continue;
            e.tickCount++;
            e.tick();
        }
    }
}
