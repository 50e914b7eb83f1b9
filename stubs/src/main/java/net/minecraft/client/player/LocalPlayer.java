// Stand-in for Minecraft's local player: the client's own player with its input.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public boolean jumping;
    private boolean wasJumping;
    private int jumpTriggerTime;

    public LocalPlayer(Minecraft minecraft, ClientLevel level) {
        super(EntityTypes.PLAYER, level);
        this.minecraft = minecraft;
    }

    /** Sprint follows its key; a second jump press within 7 ticks toggles flying where mayfly allows. */
    public void aiStep() {
        if (jumpTriggerTime > 0) jumpTriggerTime--;
        // Sprint copies the key alone here, whereas Minecraft also weighs hunger, forward input
        // and other conditions before sprinting.
        boolean sprint = minecraft.options.keySprint.isDown();
        if (sprint != isSprinting()) {
            setSprinting(sprint);
            minecraft.getConnection().send(new ServerboundPlayerCommandPacket(sprint));
        }
        if (jumping && !wasJumping) {
            if (jumpTriggerTime == 0) {
                jumpTriggerTime = 7;
            } else {
                if (getAbilities().mayfly) {
                    getAbilities().flying = !getAbilities().flying;
                    onUpdateAbilities();
                }
                jumpTriggerTime = 0;
            }
        }
        wasJumping = jumping;
    }

    @Override
    public void onUpdateAbilities() {
        minecraft.getConnection().send(new ServerboundPlayerAbilitiesPacket(getAbilities()));
    }
}
