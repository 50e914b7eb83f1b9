// Stand-in for Minecraft's player list: joins, quits, respawns, operators and saved player data.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Keeps players, operators and saved data in memory only: a leaving player's data goes into a map
 * keyed by UUID, not into the world's player data files that Minecraft writes.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void op(String name) { ops.add(name.toLowerCase()); }
    public void deop(String name) { ops.remove(name.toLowerCase()); }

    /** Operators run commands at level 4, everyone else at 0. */
    public int permissionLevel(ServerPlayer player) { return ops.contains(player.getScoreboardName().toLowerCase()) ? 4 : 0; }

    /** Saved data comes back on join; a new player starts at the spawn point. */
    public ServerPlayer placeNewPlayer(String name, ClientPacketListener client) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        // New players land at 0.5, 0, 0.5 in the overworld instead of at the world spawn.
        player.setPos(0.5, 0, 0.5);
        CompoundTag data = saved.get(player.getUUID());
        if (data != null) player.load(TagValueInput.create(ProblemReporter.DISCARDING, player.level().registryAccess(), data));
        server.overworld().addFreshEntity(player);
        players.add(player);
        player.connection = new ServerGamePacketListenerImpl(player, client);
        if (client != null) client.connect(player);
        player.onUpdateAbilities();
        for (var l : ServerPlayConnectionEvents.JOIN.handlers()) l.onPlayReady(player.connection, player.connection, server);
        return player;
    }

    public void remove(ServerPlayer player) {
        for (var l : ServerPlayConnectionEvents.DISCONNECT.handlers()) l.onPlayDisconnect(player.connection, server);
        ValueOutput out = new ValueOutput();
        player.saveWithoutId(out);
        saved.put(player.getUUID(), out.buildResult());
        player.level().removePlayer(player);
        players.remove(player);
        player.markDisconnected();
    }

    /** A new player object takes the old one's place and connection; mods copy what they keep. */
    public ServerPlayer respawn(ServerPlayer old, ClientPacketListener client) {
        ServerPlayer now = new ServerPlayer(server, server.overworld(), old.getScoreboardName());
        // Respawned players also land there and ignore any respawn point that Minecraft would use.
        now.setPos(0.5, 0, 0.5);
        now.connection = old.connection;
        now.setGameMode(old.gameType());
        for (var l : ServerPlayerEvents.COPY_FROM.handlers()) l.copyFromPlayer(old, now, old.isAlive());
        old.connection.player = now;
        old.level().removePlayer(old);
        players.set(players.indexOf(old), now);
        server.overworld().addFreshEntity(now);
        if (client != null) client.respawn(now);
        now.onUpdateAbilities();
        return now;
    }
}
