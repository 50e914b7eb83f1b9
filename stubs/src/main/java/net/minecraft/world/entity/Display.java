// Stand-in for Minecraft's display entities.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's display entities, this one falls under Entity's gravity unless no gravity is
 * set.
 */
public class Display extends Entity {
    private int interpolation;

    public Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setPosRotInterpolationDuration(int ticks) { interpolation = ticks; }

    public static class BlockDisplay extends Display {
        private BlockState state;

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setBlockState(BlockState state) { this.state = state; }
        public BlockState getBlockState() { return state; }
    }
}
