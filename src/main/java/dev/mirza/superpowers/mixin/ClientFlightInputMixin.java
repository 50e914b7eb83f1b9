package dev.mirza.superpowers.mixin;

import dev.mirza.superpowers.FlightControl;
import dev.mirza.superpowers.PlayerPower;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Abilities;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Gates the local client's vanilla flight toggle in aiStep.
 * Outside creative mode, FlightControl decides whether the vanilla toggle is allowed.
 */
@Mixin(LocalPlayer.class)
public class ClientFlightInputMixin {
    /**
     * Every read of mayfly in aiStep returns this instead, so false hides the vanilla flight
     * toggle.
     */
    @Redirect(
            method = "aiStep",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/world/entity/player/Abilities;mayfly:Z"
            )
    )
    private boolean onlyPowerKeyForAwakenedPlayers(Abilities abilities) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        // Bit 0 of the power flags marks an awakened player
        boolean awakened = (((PlayerPower) player).powers$getFlags() & 1) != 0;
        // Creative keeps vanilla behaviour, awakened or not.
        if (player.isCreative()) return abilities.mayfly;

        // Only narrows: without mayfly the toggle stays off.
        return abilities.mayfly && FlightControl.allowVanillaFlightToggle(awakened, player.isSpectator());
    }
}
