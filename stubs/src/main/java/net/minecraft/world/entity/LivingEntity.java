// Stand-in for Minecraft's living entity: health, effects and line of sight.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    protected float health = 20;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    public float getHealth() { return health; }

    /** A dead mob leaves the level; a dead player stays until it respawns. */
    @Override
    public void kill() {
        health = 0;
        effects.clear();
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    /** A stronger effect, or an equal one that lasts longer, replaces the current one. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Slow Falling caps the pull while falling. */
    @Override
    protected double gravity() {
        return hasEffect(MobEffects.SLOW_FALLING) && getDeltaMovement().y <= 0 ? 0.01 : super.gravity();
    }

    @Override
    public void tick() {
        super.tick();
        if (level.isClientSide()) return;
        effects.values().removeIf(e -> {
            if (!e.getEffect().value().isInstantenous()) e.getEffect().value().applyEffectTick((ServerLevel) level, this, e.getAmplifier());
            return !e.tick();
        });
    }

    /** True when no solid block stands between the two eyes. */
    public boolean hasLineOfSight(Entity other) {
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double length = from.distanceTo(to);
        for (double d = 0; d < length; d += 0.05) {
            Vec3 p = from.lerp(to, d / length);
            if (!level.getBlockState(BlockPos.containing(p.x, p.y, p.z)).isAir()) return false;
        }
        return true;
    }
}
