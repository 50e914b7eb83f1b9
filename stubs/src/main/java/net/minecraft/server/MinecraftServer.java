// Stand-in for Minecraft's integrated server: three levels, the player list, commands and the tick loop.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final ReloadableServerResources resources = new ReloadableServerResources();
    private int tickCount;

    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        // Listeners get null for the registry access and the environment, unlike Fabric, which
        // passes both.
        for (var l : CommandRegistrationCallback.EVENT.handlers()) l.register(commands, null, null);
    }

    public PlayerList getPlayerList() { return playerList; }
    public CommandDispatcher<CommandSourceStack> getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** Entities, then tick listeners, then every client's entity copies. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        for (var l : ServerTickEvents.END_SERVER_TICK.handlers()) l.onEndTick(this);
        for (ServerPlayer p : playerList.getPlayers()) p.connection.syncEntities();
    }

    public void stopServer() {
        for (var l : ServerLifecycleEvents.SERVER_STOPPING.handlers()) l.onServerStopping(this);
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) playerList.remove(p);
    }
}
