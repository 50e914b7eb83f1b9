// Stand-in for Minecraft's abilities packet to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

/**
 * It carries no walking speed, unlike Minecraft's packet, which sends that too.
 */
public record ClientboundPlayerAbilitiesPacket(boolean invulnerable, boolean flying, boolean mayfly, boolean instabuild,
                                               float flyingSpeed) implements Packet {
    public ClientboundPlayerAbilitiesPacket(Abilities a) {
        this(a.invulnerable, a.flying, a.mayfly, a.instabuild, a.getFlyingSpeed());
    }

    public void apply(Abilities a) {
        a.invulnerable = invulnerable; a.flying = flying; a.mayfly = mayfly; a.instabuild = instabuild;
        a.setFlyingSpeed(flyingSpeed);
    }
}
