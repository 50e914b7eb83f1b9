// Stand-in for Minecraft's packet: a message between server and client.
package net.minecraft.network.protocol;

public interface Packet {
}
