// Stand-in for Minecraft's instant effect, applied once when given.
package net.minecraft.world.effect;

public class InstantaneousMobEffect extends MobEffect {
    public InstantaneousMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean isInstantenous() { return true; }
}
