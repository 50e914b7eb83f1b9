/*
 * Hooks the server's handling of a client abilities packet so that, once vanilla has applied it,
 * the connection's player is handed to PowerManager for flight reconciliation.
 */
package dev.mirza.superpowers.mixin;

import dev.mirza.superpowers.PowerManager;

import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps server-side flight ownership in sync with explicit client flight requests.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public class NetworkMixin {

    /**
     * Shadows the connection's player, the one whose packet is being handled.
     */
    @Shadow public ServerPlayer player;

    /**
     * TAIL injection runs after vanilla has applied the packet's flying request, so PowerManager
     * sees the updated state.
     */
    @Inject(method = "handlePlayerAbilities", at = @At("TAIL"))
    private void requirePowerForFlight(ServerboundPlayerAbilitiesPacket packet, CallbackInfo ci) {
        PowerManager.reconcileFlightRequest(this.player);
    }
}
