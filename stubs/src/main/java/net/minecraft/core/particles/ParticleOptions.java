// Stand-in for Minecraft's particle kind; the host counts particles by their text.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
