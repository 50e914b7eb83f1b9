// Stand-in for Minecraft's player command packet; only sprinting is sent here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerCommandPacket(boolean sprinting) implements Packet {
}
