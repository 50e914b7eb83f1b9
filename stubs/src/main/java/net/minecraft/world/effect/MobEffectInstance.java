// Stand-in for Minecraft's effect instance: effect, duration in ticks and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Duration only counts down in tick, so -1, Minecraft's infinite duration, ends after one tick
 * here instead of lasting.
 */
public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }

    /** Counts down one tick; false once the effect has run out. */
    public boolean tick() { return --duration > 0; }

    @Override
    public String toString() {
        return effect.id() + " " + (amplifier + 1) + " " + duration + "t" + (ambient ? " ambient" : "") + (visible ? "" : " no-particles");
    }
}
