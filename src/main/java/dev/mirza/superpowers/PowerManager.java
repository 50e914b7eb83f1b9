/*
 * Server-side state and per-tick logic for three player powers: flight, a time field that slows
 * nearby living entities, and a grip that holds either an entity or a captured block structure in
 * front of the player. Each player's State lives in a static map keyed by UUID; state creates it
 * lazily and cleanup removes it. action handles input codes 0 to 8 and switches powers on or off.
 * tick runs every server tick to enforce flight, drain food, pull held targets, and send flag and
 * world packets to clients. Flight saves the player's abilities at start so that stopFlight can
 * restore them.
 */
package dev.mirza.superpowers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PowerManager {
    public static final int SLOW_FACTOR = 5;
    /**
     * Speeds written to abilities. Boost is double the normal speed, and both are above the 0.05
     * that stopFlight falls back to after a game mode change.
     */
    public static final float FLIGHT_SPEED = 0.18F;
    public static final float BOOST_SPEED = 0.36F;
    /**
     * One State per player UUID, shared across all levels. state() adds entries; cleanup() and
     * reset() remove them.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Dust used by beam (MIND), the time-field ring (TIME) and the flight trail (SKY).
     */
    public static final DustParticleOptions MIND_DUST = new DustParticleOptions(0xB348FF, 0.62F);
    public static final DustParticleOptions TIME_DUST = new DustParticleOptions(0xFFB82E, 0.68F);
    public static final DustParticleOptions SKY_DUST = new DustParticleOptions(0x1AD9FF, 0.55F);

    public static State state(ServerPlayer player) {
        // Creates an empty State on first use. Code that must not create one, such as tick and
        // isFlying, reads STATES directly instead.
        return STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
    }

    public static void reset() { STATES.clear(); }

    public static void message(ServerPlayer player, String key, Object... args) {
        player.sendSystemMessage(Component.translatable(key, args), true);
    }

    /**
     * The awakened flag is set first so that reconcileFlightRequest sees it; the flight state is
     * synced to the client before the sound, particles and chat message.
     */
    public static void awaken(ServerPlayer player) {
        ((PlayerPower) player).powers$setAwakened(true);
        reconcileFlightRequest(player);
        syncFlight(player);
        player.level().playSound(null, player.blockPosition(), ThreeSuperpowers.AWAKEN, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.level().sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0,
                player.getZ(), 28, 0.45, 0.75, 0.45, 0.08);
        player.sendSystemMessage(Component.translatable("powers.awakened"), false);
    }

    /**
     * True while any online player in any level is alive, not spectating, and has the time field
     * on. The level argument is only used to reach the server.
     */
    public static boolean timeActive(ServerLevel level) {
        for (ServerPlayer pl: level.getServer().getPlayerList().getPlayers()) {
            State state = STATES.get(pl.getUUID());
            if (state != null && state.slowing && pl.isAlive() && !pl.isSpectator()) return true;
        }
        return false;
    }

    public static boolean skipWorld(ServerLevel ignoredLevel) { return false; }
    public static boolean skipEntity(Entity ignoredEntity) { return false; }

    /**
     * Linear scan comparing every State's target by reference.
     */
    public static boolean isHeld(Entity target) {
        for (State s: STATES.values()) if (s.target == target) return true;
        return false;
    }

    /**
     * Exempt entities are structure preview displays, anything currently held, and a player whose
     * own time field is on.
     */
    public static boolean immune(Entity entity) {
        if (entity.entityTags().contains(HeldStructure.PREVIEW_TAG) || isHeld(entity)) return true;
        State state = STATES.get(entity.getUUID());
        return state != null && state.slowing;
    }

    /**
     * Outside creative, food must be above 2. For example, a food level of 2 blocks powers and a
     * level of 3 allows them.
     */
    public static boolean canUse(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator() &&
                (player.isCreative() || player.getFoodData().getFoodLevel() > 2);
    }

    public static boolean isFlying(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        return state != null && state.flying;
    }

    /**
     * Nothing is sent when the client cannot receive the flight packet type.
     */
    public static void syncFlight(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, PowerPackets.Flight.TYPE)) return;
        var abilities = player.getAbilities();
        ServerPlayNetworking.send(player, new PowerPackets.Flight(isFlying(player), abilities.mayfly,
                abilities.flying, abilities.getFlyingSpeed()));
    }

    /** Keeps the vanilla flying flag of awakened survival players in line with the power's flight state. */
    public static void reconcileFlightRequest(ServerPlayer player) {
        // Creative and spectator players manage vanilla flying themselves, and players who are not
        // awakened are left alone.
        if (!((PlayerPower) player).powers$isAwakened() || player.isSpectator() || player.isCreative()) return;
        boolean wanted = isFlying(player) && canUse(player);
        // Writes and syncs only when the flag differs, so no packet goes out on ticks where
        // nothing changes.
        if (player.getAbilities().flying != wanted) {
            player.getAbilities().flying = wanted;
            player.onUpdateAbilities();
            syncFlight(player);
        }
    }

    public static void action(ServerPlayer player, int action) {
        // Codes outside 0..8 are ignored.
        if (action < 0 || action > 8 || !player.isAlive() || player.isSpectator()) return;
        if (!((PlayerPower) player).powers$isAwakened()) { message(player, "powers.locked"); return; }

        State s = state(player);
        int now = player.level().getServer().getTickCount();
        // Debounce: an action within 3 ticks of the last accepted one is dropped. lastAction
        // starts at -100, so the first action always passes.
        if (now - s.lastAction < 3) return;
        s.lastAction = now;
        // The turn-off paths run before the food and held checks, so a hungry or held player can
        // still stop a power.
        if (action == 8) { cancelGrip(player, s); message(player, "powers.cancelled"); return; }
        if (action == 1 && s.flying) { stopFlight(player, s); return; }
        if (action == 2 && s.slowing) { s.slowing = false; sound(player, ThreeSuperpowers.RELEASE); return; }
        if (action == 0 && (s.target != null || s.structure != null)) { release(player, s, false); return; }

        if (!canUse(player)) { message(player, "powers.hungry"); return; }
        // A player who is held by someone else cannot start powers.
        if (isHeld(player)) { message(player, "powers.held"); return; }

        // Records the level the power was used in; tick cleans up if the player leaves it.
        s.activeWorld = player.level();
        switch (action) {
            case 0 -> grab(player, s);
            case 1 -> startFlight(player, s);
            case 2 -> { s.slowing = true; sound(player, ThreeSuperpowers.TIME); message(player, "powers.time_on"); }
            case 3 -> select(player, s);
            case 4 -> {
                // Code 4 toggles. A held structure is placed; otherwise both corners must be set
                // in the current level before capturing.
                if (s.structure != null) { release(player, s, false); break; }
                if (s.first == null || s.second == null || s.selectionWorld != player.level()) {
                    message(player, "powers.select_two"); break;
                }
                // Drops any held entity, so a player holds at most one of target or structure.
                cancelGrip(player, s);
                s.structure = HeldStructure.capture(player, s.first, s.second);
                if (s.structure != null) {
                    sound(player, ThreeSuperpowers.GRAB);
                    message(player, "powers.preview", s.structure.cells.size());
                }
            }
            // Launch throws a held entity; for a structure, release only shows a message.
            case 5 -> release(player, s, true);
            // Each step moves the grip distance by one block, kept within 3 to 24.
            case 6 -> s.distance = Math.min(24.0, s.distance + 1.0);
            case 7 -> s.distance = Math.max(3.0, s.distance - 1.0);
        }
    }

    private static void grab(ServerPlayer player, State s) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(32.0));
        // 32-block block ray that ignores fluids. A miss uses 1024 (32 squared) as the squared
        // limit for the entity search, so entities along the whole ray count.
        BlockHitResult blockHit = (BlockHitResult) player.pick(32.0, 1.0F, false);
        double blockDist = blockHit.getType() == HitResult.Type.MISS ? 1024.0
                : eye.distanceToSqr(blockHit.getLocation());
        // The entity search stops at the squared block-hit distance, so a block in front hides
        // entities behind it. Displays and previews are never picked.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(look.scale(32.0)).inflate(1.0),
                e -> e.isAlive() && !e.isSpectator() && !e.entityTags().contains(HeldStructure.PREVIEW_TAG)
                        && !(e instanceof Display), blockDist);
        // With no entity hit, an item near the view line is grabbed in preference to a block.
        if (entityHit == null) {
            ItemEntity item = nearestItem(player, eye, look);
            if (item != null && isHeld(item)) { message(player, "powers.target_busy"); return; }
            if (item != null) { hold(player, s, item); return; }
        }
        if (entityHit != null) {
            Entity target = entityHit.getEntity();
            // Riders and ridden entities are refused, as are entities already held.
            if (isHeld(target) || target.isPassenger() || target.isVehicle()) {
                message(player, "powers.target_busy"); return;
            }
            else {
                hold(player, s, target); return;
            }
        } else if (blockHit.getType() == HitResult.Type.BLOCK) {
            // A single looked-at block becomes a one-cell structure. Its distance is the distance
            // to the hit point, clamped to 3..24.
            s.structure = HeldStructure.capture(player, blockHit.getBlockPos(), blockHit.getBlockPos());
            if (s.structure != null) {
                s.distance = Mth.clamp(player.getEyePosition().distanceTo(blockHit.getLocation()), 3.0, 24.0);
                sound(player, ThreeSuperpowers.GRAB);
                message(player, "powers.preview", 1);
            }
        }
    }

    private static void hold(ServerPlayer player, State s, Entity target) {
        s.target = target;
        // Saves the gravity flag so that release can restore it.
        s.oldNoGravity = target.isNoGravity();
        target.setNoGravity(true);
        // Items are held one block away. Other entities keep their current distance, clamped to
        // 3..24; for example, an entity 40 blocks away is held at 24.
        s.distance = target instanceof ItemEntity ? 1.0 : Mth.clamp(player.distanceTo(target), 3.0F, 24.0F);
        sound(player, ThreeSuperpowers.GRAB);
        message(player, "powers.grabbed");
    }

    /**
     * Among items within 16 blocks, keeps those ahead of the eye by more than 0 and at most 16
     * along the view. Each must also lie within 0.9 plus half its width of the view line and be in
     * sight; the smallest distance along the view wins. For example, an item 0.5 off-axis with
     * width 0.25 passes, since 0.5 ≤ 1.025.
     */
    private static ItemEntity nearestItem(ServerPlayer player, Vec3 eye, Vec3 look) {
        ItemEntity best = null; double bestScore = Double.MAX_VALUE;
        for (ItemEntity item: player.level().getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(16.0),
                e -> e.isAlive() && !e.getItem().isEmpty())) {
            Vec3 delta = item.position().add(0, item.getBbHeight() * 0.5, 0).subtract(eye);
            double along = delta.dot(look);
            if (along <= 0 || along > 16.0) continue;
            // Perpendicular distance from the item's centre to the view line.
            double miss = delta.subtract(look.scale(along)).length();
            if (miss > 0.9 + item.getBbWidth() * 0.5 || !player.hasLineOfSight(item)) continue;
            if (along < bestScore) { bestScore = along; best = item; }
        }
        return best;
    }

    /**
     * The first use, or any use after a completed pair or in another level, starts a new selection
     * at corner one. The next use in the same level sets corner two.
     */
    private static void select(ServerPlayer player, State s) {
        BlockHitResult hit = (BlockHitResult) player.pick(32.0, 1.0F, false);
        if (hit.getType() != HitResult.Type.BLOCK) return;
        if (s.selectionWorld == player.level() && s.first != null && s.second == null) {
            s.second = hit.getBlockPos();
            message(player, "powers.corner_two", s.second.toShortString());
        } else {
            s.first = hit.getBlockPos(); s.second = null; s.selectionWorld = player.level();
            message(player, "powers.corner_one", s.first.toShortString());
        }
    }

    public static void startFlight(ServerPlayer player, State s) {
        // The guard stops a second call from overwriting the saved abilities with flight values.
        if (s.flying) return;
        var abilities = player.getAbilities();
        s.oldAllowFlying = abilities.mayfly;
        s.oldFlying = abilities.flying;
        s.oldFlySpeed = abilities.getFlyingSpeed();
        // The game mode is saved so that a mode change during flight can be detected later.
        s.oldGameMode = player.gameMode.getGameModeForPlayer();
        s.flying = true;
        abilities.mayfly = true;
        abilities.flying = true;
        abilities.setFlyingSpeed(FLIGHT_SPEED);
        // Vanilla abilities are pushed first, then the mod's flight packet.
        player.onUpdateAbilities();
        syncFlight(player);
        player.fallDistance = 0;
        sound(player, ThreeSuperpowers.FLIGHT);
        message(player, "powers.flight_on");
    }

    public static void stopFlight(ServerPlayer player, State s) {
        if (!s.flying) return;
        s.flying = false;
        var abilities = player.getAbilities();
        boolean sameMode = s.oldGameMode == player.gameMode.getGameModeForPlayer();
        // Restore the abilities saved at flight start only while the game mode is unchanged.
        boolean keepVanillaFlying = !((PlayerPower) player).powers$isAwakened()
                && sameMode && s.oldFlying;
        // Spectators always fly. Creative players may fly, but keep flying only if they were not
        // awakened, were flying at start and are in the same mode. Survival players regain mayfly
        // only if they had it before and the mode is unchanged.
        if (player.isSpectator()) {
            abilities.mayfly = true; abilities.flying = true;
        } else if (player.isCreative()) {
            abilities.mayfly = true; abilities.flying = keepVanillaFlying;
        } else {
            abilities.mayfly = sameMode && s.oldAllowFlying;
            abilities.flying = abilities.mayfly && keepVanillaFlying;
        }
        // After a mode change the speed falls back to 0.05 instead of the stale saved speed.
        abilities.setFlyingSpeed(sameMode ? s.oldFlySpeed : 0.05F);
        player.onUpdateAbilities();
        syncFlight(player);
        player.fallDistance = 0;
        // Slow falling softens the landing once flight ends.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false, true));
        sound(player, ThreeSuperpowers.RELEASE);
    }

    private static void release(ServerPlayer player, State s, boolean launch) {
        if (s.structure != null) {
            // A structure cannot be launched: this returns, keeping the structure held and leaving
            // the held entity untouched.
            if (launch) { message(player, "powers.structure_release"); return; }
            // The structure stays held if commit returns false.
            if (s.structure.commit(player)) {
                s.structure = null; sound(player, ThreeSuperpowers.RELEASE); message(player, "powers.placed");
            }
        }
        if (s.target != null) {
            Entity t = s.target;
            t.setNoGravity(s.oldNoGravity);
            t.fallDistance = 0;
            // Launch velocity is the view direction times 2.2, plus 0.2 upward; a plain release
            // stops the entity.
            t.setDeltaMovement(launch ? player.getViewVector(1.0F).scale(2.2).add(0, 0.2, 0) : Vec3.ZERO);
            t.syncVelocity = true;
            // A held player is also sent its new motion directly on its own connection.
            if (t instanceof ServerPlayer target)
                target.connection.send(new ClientboundSetEntityMotionPacket(target));
            s.target = null;
            sound(player, ThreeSuperpowers.RELEASE);
        }
    }

    private static void cancelGrip(ServerPlayer player, State s) {
        // Discards the structure without placing it, unlike release.
        if (s.structure != null) { s.structure.discard(); s.structure = null; }
        if (s.target != null) release(player, s, false);
    }

    /**
     * Ends every power, resets the flags to the awakened bit only, and drops the State. tick calls
     * this on death, on spectator mode, or when the player leaves the level where a power was
     * used.
     */
    public static void cleanup(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        if (s == null) return;
        cancelGrip(player, s); stopFlight(player, s); s.slowing = false;
        ((PlayerPower) player).powers$setFlags((byte) (((PlayerPower) player).powers$isAwakened() ? 1 : 0));
        STATES.remove(player.getUUID());
    }

    private static void sound(ServerPlayer player, SoundEvent event) {
        player.level().playSound(null, player.blockPosition(), event, SoundSource.PLAYERS,
                0.62F, 0.92F + player.getRandom().nextFloat() * 0.16F);
    }

    /**
     * Per-tick food drain summed over the active powers. A structure adds 0.03 plus 0.0003 per
     * cell, with the per-cell part capped at 0.09 (300 cells). For example, flying while holding a
     * 100-cell structure costs 0.035 + 0.03 + 0.03 = 0.095.
     */
    public static float exhaustion(State s) {
        float value = (s.flying ? 0.035F : 0.0F) + (s.slowing ? 0.055F : 0.0F)
                + (s.target != null ? 0.03F : 0.0F);
        if (s.structure != null) value += 0.03F + Math.min(0.09F, s.structure.cells.size() * 0.0003F);
        return value;
    }

    public static void tick(MinecraftServer server) {
        for (ServerPlayer player: server.getPlayerList().getPlayers()) {
            State s = STATES.get(player.getUUID());
            // Players without a State are still reconciled; for awakened survival players this
            // turns vanilla flying off.
            if (s == null) { reconcileFlightRequest(player); continue; }
            // Leaving the level recorded in activeWorld ends everything, just like death or
            // spectating.
            if (!player.isAlive() || player.isSpectator() || (s.activeWorld != null && player.level() != s.activeWorld)) {
                cleanup(player);
                continue;
            }
            // A game mode change ends flight before anything else relies on the saved abilities.
            if (s.flying && s.oldGameMode != player.gameMode.getGameModeForPlayer()) stopFlight(player, s);
            // Running out of food ends all powers at once.
            if (s.active() && !canUse(player)) {
                cancelGrip(player, s); stopFlight(player, s); s.slowing = false;
                message(player, "powers.hungry");
            }
            reconcileFlightRequest(player);
            if (!player.isCreative()) {
                // Sprinting while flying multiplies the drain by 1.4; for example, 0.035 becomes
                // 0.049.
                float multiplier = s.flying && player.isSprinting() ? 1.4F : 1.0F;
                player.causeFoodExhaustion(exhaustion(s) * multiplier);
            }
            if (s.flying) {
                // Re-asserted every tick while flying. Creative players keep control of their own
                // flying toggle.
                player.getAbilities().mayfly = true;
                if (!player.isCreative()) {
                    player.getAbilities().flying = true;
                    player.fallDistance = 0;
                }
                if (server.getTickCount() % 6 == 0) {
                    player.level().sendParticles(SKY_DUST, player.getX(), player.getY() + 0.28, player.getZ(),
                            2, 0.13, 0.16, 0.13, 0.008);
                }
            }
            // The anchor is the point s.distance blocks along the view from the eyes; held
            // structures and entities follow it.
            Vec3 anchor = player.getEyePosition().add(player.getViewVector(1.0F).scale(s.distance));
            if (s.structure != null) {
                s.structure.update(anchor);
                if (server.getTickCount() % 3 == 0) beam(player, anchor);
            }
            if (s.target != null) {
                Entity t = s.target;
                // A removed item only clears the target; its gravity flag is not restored.
                if (t instanceof ItemEntity && t.isRemoved()) {
                    s.target = null;
                } else if (!t.isAlive() || t.level() != player.level() || t.distanceToSqr(player) > 64.0 * 64.0 ||
                        (t instanceof ServerPlayer ot && ot.hasDisconnected())) {
                    // Targets that are dead, in another level, more than 64 blocks away, or
                    // disconnected are released in place.
                    cancelGrip(player, s);
                } else {
                    // Pull the target's centre toward the anchor, capped per tick.
                    Vec3 target = anchor.add(0, -t.getBbHeight() / 2.0F, 0);
                    // Moves 45% of the gap each tick, capped at 1.8 blocks. For example, a
                    // 10-block gap gives a 4.5-block step, which is cut to 1.8.
                    Vec3 pull = target.subtract(t.position()).scale(0.45);
                    if (pull.length() > 1.8) pull = pull.normalize().scale(1.8);
                    // Velocity is cleared and gravity forced off each tick, so only the pull moves
                    // the target.
                    t.setNoGravity(true); t.fallDistance = 0; t.setDeltaMovement(Vec3.ZERO);
                    t.move(MoverType.SELF, pull);
                    t.syncVelocity = true;
                    // A held player is teleported to the new position through its own connection.
                    if (t instanceof ServerPlayer heldPlayer)
                        heldPlayer.connection.teleport(t.getX(), t.getY(), t.getZ(), t.getYRot(), t.getXRot());
                    if (server.getTickCount() % 3 == 0) {
                        beam(player, t.position().add(0, t.getBbHeight() / 2.0F, 0));
                    }
                    // Items within 2 blocks (4 squared) are offered to the player as if touched,
                    // and the grip ends once the item is removed.
                    if (t instanceof ItemEntity item && t.distanceToSqr(player) <= 4.0) {
                        item.playerTouch(player);
                        if (t.isRemoved()) s.target = null;
                    }
                }
            }
            // Every 10 ticks, draws eight particles 45° apart on a 1.9-block ring. They alternate
            // between two heights, and the ring rotates with the tick count.
            if (s.slowing && server.getTickCount() % 10 == 0) {
                double phase = server.getTickCount() * 0.075;
                for (int i = 0; i < 8; i++) {
                    double angle = phase + i * Math.PI / 4;
                    player.level().sendParticles(TIME_DUST, player.getX() + Math.cos(angle) * 1.9,
                            player.getY() + 0.35 + (i % 2) * 1.15, player.getZ() + Math.sin(angle) * 1.9,
                            1, 0, 0, 0, 0);
                }
            }
            if (s.slowing) applyCompatibleTimeField(player, server.getTickCount());
        }
        // Publish per-player power flags and, every few ticks, the world state to clients.
        for (ServerPlayer player: server.getPlayerList().getPlayers()) {
            State state = STATES.get(player.getUUID());
            // Flag bits: 1 awakened, 2 flying, 4 time field, 8 gripping, 16 held by another
            // player.
            byte flags = (byte) (((PlayerPower) player).powers$isAwakened() ? 1 : 0);
            if (state != null)
                flags |= (byte) ((state.flying ? 2 : 0) | (state.slowing ? 4 : 0)
                        | (state.target != null || state.structure != null ? 8 : 0));
            if (isHeld(player)) flags |= 16;
            ((PlayerPower) player).powers$setFlags(flags);
            // The world packet goes out every 5 ticks. The selection is included only in the
            // player's current level, and the distance defaults to 8.0 when there is no State.
            if (server.getTickCount() % 5 == 0
                    && ServerPlayNetworking.canSend(player, PowerPackets.World.TYPE)) {
                boolean selectionVisible = state != null && state.first != null
                        && state.selectionWorld == player.level();
                ServerPlayNetworking.send(player, new PowerPackets.World(timeActive(player.level()),
                        state != null && state.slowing,
                        state != null && state.structure != null ? state.structure.cells.size() : 0,
                        state != null ? state.distance : 8.0,
                        selectionVisible ? state.first : null, selectionVisible ? state.second : null));
            }
        }
        // Every 200 ticks, discards preview-tagged entities in all levels that no State's
        // structure lists as its own.
        if (server.getTickCount() % 200 == 0) {
            for (ServerLevel level: server.getAllLevels()) {
                for (Entity entity: level.getAllEntities()) {
                    if (!entity.entityTags().contains(HeldStructure.PREVIEW_TAG)) continue;
                    boolean owned = false;
                    for (State s: STATES.values()) {
                        if (s.structure != null && s.structure.displays.contains(entity)) {
                            owned = true;
                            break;
                        }
                    }
                    if (!owned) entity.discard();
                }
            }
        }
    }

    /**
     * Every 4 ticks, gives living entities within 20 blocks 12 ticks of Slowness IV and Mining
     * Fatigue II. Each new application lands before the last one expires, so the effects never
     * lapse while the field is on.
     */
    private static void applyCompatibleTimeField(ServerPlayer player, int tick) {
        if (tick % 4 != 0) return;
        AABB area = player.getBoundingBox().inflate(20);
        for (LivingEntity target: player.level().getEntitiesOfClass(LivingEntity.class, area,
                e -> e != player && e.isAlive() && !e.isSpectator())) {
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 12, 3, true, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 12, 1, true, false, true));
        }
    }

    private static void beam(ServerPlayer player, Vec3 target) {
        Vec3 start = player.getEyePosition().add(player.getViewVector(1.0F).scale(0.7)).add(0, -0.25, 0);
        // At most 8 points. For example, a 3.6-block beam gives (int)3.6 + 2 = 5 points, at t = 0,
        // 0.2, 0.4, 0.6 and 0.8, so no point lands on the target itself.
        int steps = Math.min(8, (int) start.distanceTo(target) + 2);
        for (int i = 0; i < steps; i++) {
            double t = i / (double) steps;
            Vec3 point = start.lerp(target, t);
            // The sine offset shifts with the tick count, so the beam ripples over time.
            double arc = Math.sin(t * 15.0 + player.level().getServer().getTickCount() * 0.25) * 0.12;
            player.level().sendParticles(MIND_DUST, point.x, point.y + arc, point.z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Mutable per-player record. The old* fields hold the values to restore when flight or a grip
     * ends.
     */
    public static class State {
        public boolean flying, slowing;
        public boolean oldAllowFlying, oldFlying;
        public float oldFlySpeed;
        public GameType oldGameMode;
        public Entity target;
        public boolean oldNoGravity;
        public HeldStructure structure;
        public BlockPos first, second;
        public ServerLevel selectionWorld, activeWorld;
        /**
         * Grip distance in blocks along the view.
         */
        public double distance = 8.0;
        public int lastAction = -100;
        /**
         * tick uses this to stop every power at once when the player can no longer use them.
         */
        public boolean active() { return flying || slowing || target != null || structure != null; }
    }
}
