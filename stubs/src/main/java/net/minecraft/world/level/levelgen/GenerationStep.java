// Stand-in for Minecraft's feature generation steps.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {}

    public enum Decoration { UNDERGROUND_ORES, UNDERGROUND_DECORATION, VEGETAL_DECORATION }
}
