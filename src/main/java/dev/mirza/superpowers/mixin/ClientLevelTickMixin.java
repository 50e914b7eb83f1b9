package dev.mirza.superpowers.mixin;

import dev.mirza.superpowers.client.SuperpowersClient;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds back the client's entity ticks while time is slowed; SuperpowersClient.skip decides which
 * entity misses this tick.
 */
@Mixin(ClientLevel.class)
public class ClientLevelTickMixin {
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void powers$skipSlowed(Entity entity, CallbackInfo ci) {
        if (SuperpowersClient.skip(entity)) ci.cancel();
    }
}
