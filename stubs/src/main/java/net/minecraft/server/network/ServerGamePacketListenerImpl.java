// Stand-in for Minecraft's server end of a player's connection.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final ClientPacketListener client;

    /** client is null for a player whose client is not in this process. */
    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
    }

    public boolean hasClient() { return client != null; }

    public void send(Packet packet) {
        if (client != null) client.handle(packet);
    }

    /** The server owns every position here, so the client copy follows at the next sync. */
    public void teleport(double x, double y, double z, float yaw, float pitch) {
        player.setPos(x, y, z);
        player.setYRot(yaw);
        player.setXRot(pitch);
    }

    public void handle(Packet packet) {
        if (packet instanceof ServerboundPlayerAbilitiesPacket p) handlePlayerAbilities(p);
        else if (packet instanceof ServerboundPlayerCommandPacket p) player.setSprinting(p.sprinting());
        else if (packet instanceof CustomPayloadPacket p) ServerPlayNetworking.receive(player, p);
    }

    /** A client may stop flying, and start only where its abilities allow. */
    public void handlePlayerAbilities(ServerboundPlayerAbilitiesPacket packet) {
        player.getAbilities().flying = packet.isFlying() && player.getAbilities().mayfly;
    }

    /** Entity tracking: the client's copies take the state of the entities of the player's level. */
    public void syncEntities() {
        if (client != null) client.track(player);
    }
}
