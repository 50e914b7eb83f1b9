// Stand-in for Minecraft's custom payload packets, both ways: a payload id and its encoded bytes.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public record CustomPayloadPacket(Identifier id, byte[] data) implements Packet {
}
