/*
 * Adds a synced byte of power flags and an awakened boolean to every Player, and exposes both
 * through the PlayerPower interface that other code casts players to. The flag accessor is created
 * once when the class loads. Each player's synced data then gets the entry with a default of zero,
 * so reads and writes always find it defined. The awakened boolean lives only in an instance field
 * and reaches disk through the two save hooks.
 */
package dev.mirza.superpowers.mixin;

import dev.mirza.superpowers.PlayerPower;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every player the power flags. The flag byte is synced entity data, so each client reads
 * every player's flags; the awakened flag is kept in the player's save data.
 */
@Mixin(Player.class)
public abstract class PlayerPowerMixin implements PlayerPower {
    /**
     * Static, so the id is taken once for Player before any player builds its synced data, and it
     * is shared by every player instance.
     */
    @Unique
    private static final EntityDataAccessor<Byte> POWERS$FLAGS = SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);
    @Unique
    private boolean powers$awakened;

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void powers$defineFlags(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Defined at TAIL, after the vanilla entries; zero means no flag is set, so a new player
        // starts with no power shown.
        builder.define(POWERS$FLAGS, (byte) 0);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void powers$saveAwakened(ValueOutput output, CallbackInfo ci) {
        // The key written here must match the one read in the load hook below, or the flag is lost
        // on reload.
        output.putBoolean("powers_awakened", powers$awakened);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void powers$loadAwakened(ValueInput input, CallbackInfo ci) {
        // A save without the key loads as not awakened.
        powers$awakened = input.getBooleanOr("powers_awakened", false);
    }

    @Override
    public byte powers$getFlags() {
        // The cast through Object is needed because the mixin class is not statically an Entity;
        // at runtime this object is the Player.
        return ((Entity) (Object) this).getEntityData().get(POWERS$FLAGS);
    }

    @Override
    public void powers$setFlags(byte flags) {
        ((Entity) (Object) this).getEntityData().set(POWERS$FLAGS, flags);
    }

    @Override
    public boolean powers$isAwakened() {
        return powers$awakened;
    }

    @Override
    public void powers$setAwakened(boolean awakened) {
        // Changes only memory; the value reaches disk at the next save through the hook above.
        powers$awakened = awakened;
    }
}
