// Stand-in for Minecraft's block state; blocks here have one state each, so states compare by identity.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block.properties().air; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.properties().destroyTime; }
    public float getExplosionResistance() { return block.properties().explosionResistance; }
    public boolean requiresCorrectToolForDrops() { return block.properties().requiresTool; }
    public int getLightEmission() { return block.properties().light.applyAsInt(this); }
    public FluidState getFluidState() { return new FluidState(!block.properties().liquid); }

    @Override
    public String toString() { return block.toString(); }
}
