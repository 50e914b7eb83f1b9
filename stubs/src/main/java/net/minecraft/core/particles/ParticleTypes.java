// Stand-in for Minecraft's particle types.
package net.minecraft.core.particles;

/**
 * Only one of the game's many particle types exists in this stub.
 */
public final class ParticleTypes {
    public static final ParticleOptions TOTEM_OF_UNDYING = new ParticleOptions() {
        @Override
        public String toString() { return "totem_of_undying"; }
    };

    private ParticleTypes() {}
}
