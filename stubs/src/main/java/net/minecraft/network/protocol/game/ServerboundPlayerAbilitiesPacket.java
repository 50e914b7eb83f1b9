// Stand-in for Minecraft's client flying request.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

public record ServerboundPlayerAbilitiesPacket(boolean isFlying) implements Packet {
    public ServerboundPlayerAbilitiesPacket(Abilities abilities) {
        this(abilities.flying);
    }
}
