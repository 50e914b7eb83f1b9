// Stand-in for Fabric API's biome selection context: a biome and its dimension.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record BiomeSelectionContext(Identifier biome, ResourceKey<Level> dimension) {
}
