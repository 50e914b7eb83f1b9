// Stand-in for Minecraft's command source: who runs a command and at what permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int level;

    public CommandSourceStack(ServerPlayer player, int level) {
        this.player = player;
        this.level = level;
    }

    public PermissionSet permissions() { return permission -> level >= permission.level(); }

    public ServerPlayer getPlayerOrException() {
        // Throws IllegalArgumentException here, where Minecraft throws a CommandSyntaxException
        // for a source without a player.
        if (player == null) throw new IllegalArgumentException("A player is required to run this command here");
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (player != null) player.sendSystemMessage(message.get());
        else Main.out.println("[server] " + message.get().getString());
    }
}
