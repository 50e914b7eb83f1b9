// Stand-in for Minecraft's placed feature, as read from data: its configured feature and the ore blocks it places.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public record PlacedFeature(Identifier id, Identifier feature, List<Block> ores) {
}
