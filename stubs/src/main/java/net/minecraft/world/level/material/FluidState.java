// Stand-in for Minecraft's fluid state: only whether a fluid is there.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
