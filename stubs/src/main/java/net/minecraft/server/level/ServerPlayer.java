// Stand-in for Minecraft's server-side player.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public ServerGamePacketListenerImpl connection;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityTypes.PLAYER, level);
        this.server = server;
        setName(name);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public ServerLevel level() { return (ServerLevel) level; }

    @Override
    public GameType gameType() { return gameMode.getGameModeForPlayer(); }

    public boolean hasDisconnected() { return disconnected; }
    public void markDisconnected() { disconnected = true; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** Printed translated; the overlay is the action bar above the hotbar. */
    public void sendSystemMessage(Component message, boolean overlay) {
        Main.out.println("[" + getScoreboardName() + (overlay ? " action bar] " : " chat] ") + message.getString());
    }

    /** The mode's own abilities replace the current ones, as the game does. */
    public boolean setGameMode(GameType type) {
        if (type == gameType()) return false;
        gameMode.changeGameModeForPlayer(type);
        Abilities a = getAbilities();
        a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.instabuild = type == GameType.CREATIVE;
        a.invulnerable = a.mayfly;
        // Creative turns flying off here, while Minecraft leaves flying unchanged on a switch to
        // creative.
        a.flying = type == GameType.SPECTATOR;
        onUpdateAbilities();
        return true;
    }

    @Override
    public void onUpdateAbilities() {
        if (connection != null) connection.send(new ClientboundPlayerAbilitiesPacket(getAbilities()));
    }

    @Override
    public void tick() {
        super.tick();
        if (isAlive()) getFoodData().tick();
    }

    public void teleportTo(ServerLevel to, double x, double y, double z, float yaw, float pitch) {
        if (to != level) {
            ((ServerLevel) level).removePlayer(this);
            to.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putString("playerGameType", gameType().getName());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        setGameMode(GameType.valueOf(in.getStringOr("playerGameType", "survival").toUpperCase(java.util.Locale.ROOT)));
    }
}
