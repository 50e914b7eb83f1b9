// Stand-in for Minecraft's client end of the connection.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private ServerGamePacketListenerImpl server;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Joins the player's level with a local player that stands for the server's one. */
    public void connect(ServerPlayer player) {
        server = player.connection;
        minecraft.level = new ClientLevel(player.level().dimension());
        respawn(player);
    }

    public void respawn(ServerPlayer player) {
        minecraft.player = new LocalPlayer(minecraft, minecraft.level);
        minecraft.player.setId(player.getId());
        minecraft.level.addFreshEntity(minecraft.player);
    }

    /**
     * The server's handler gets the packet within this same call, with no encoding, network or
     * thread hand-off as in Minecraft.
     */
    public void send(Packet packet) { server.handle(packet); }

    /** A closed connection drops what still arrives. */
    public void handle(Packet packet) {
        if (minecraft.getConnection() != this) return;
        if (packet instanceof CustomPayloadPacket p) ClientPlayNetworking.receive(p);
        else if (packet instanceof ClientboundPlayerAbilitiesPacket p) p.apply(minecraft.player.getAbilities());
        else if (packet instanceof ClientboundSetEntityMotionPacket p && minecraft.level.getEntity(p.id()) != null)
            minecraft.level.getEntity(p.id()).setDeltaMovement(p.movement());
    }

    /** Copies position, rotation and synced data of every entity of the player's level; gone ones leave. */
    public void track(ServerPlayer self) {
        if (minecraft.level.dimension() != self.level().dimension()) {
            minecraft.level = new ClientLevel(self.level().dimension());
            minecraft.player.setLevel(minecraft.level);
            minecraft.level.addFreshEntity(minecraft.player);
        }
        Set<Integer> seen = new HashSet<>();
        for (Entity e : self.level().getAllEntities()) {
            seen.add(e.getId());
            Entity copy = minecraft.level.getEntity(e.getId());
            if (copy == null) {
                copy = e.getType().create(minecraft.level);
                copy.setId(e.getId());
                minecraft.level.addFreshEntity(copy);
            }
            copy.setPos(e.position());
            copy.setYRot(e.getYRot());
            copy.setXRot(e.getXRot());
            copy.setNoGravity(e.isNoGravity());
            copy.setGlowingTag(e.hasGlowingTag());
            copy.getEntityData().assignValues(e.getEntityData());
            if (copy instanceof Player p && e instanceof Player sp) {
                p.setGameType(sp.gameType());
                p.setName(sp.getScoreboardName());
            }
            if (copy instanceof Display.BlockDisplay d && e instanceof Display.BlockDisplay sd) d.setBlockState(sd.getBlockState());
        }
        minecraft.level.retain(seen);
    }
}
