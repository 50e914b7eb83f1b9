// Stand-in for Fabric API's biome selectors by dimension.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.Predicate;

import net.minecraft.world.level.Level;

public final class BiomeSelectors {
    private BiomeSelectors() {}

    /**
     * Fabric instead asks whether the biome can generate in that dimension.
     */
    public static Predicate<BiomeSelectionContext> foundInOverworld() { return c -> c.dimension() == Level.OVERWORLD; }
    public static Predicate<BiomeSelectionContext> foundInTheNether() { return c -> c.dimension() == Level.NETHER; }
    public static Predicate<BiomeSelectionContext> foundInTheEnd() { return c -> c.dimension() == Level.END; }
}
