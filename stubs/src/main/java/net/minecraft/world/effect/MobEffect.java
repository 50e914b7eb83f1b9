// Stand-in for Minecraft's status effect.
package net.minecraft.world.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public boolean isInstantenous() { return false; }

    /** Runs every tick the effect lasts; false ends it early. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) { return true; }

    public void applyInstantaneousEffect(ServerLevel level, Entity source, Entity owner, LivingEntity target,
                                         int amplifier, double scale) {
        applyEffectTick(level, target, amplifier);
    }
}
