// Stand-in for Minecraft's block hit: a miss carries no block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    public BlockHitResult(Vec3 location, BlockPos pos) {
        super(pos == null ? Type.MISS : Type.BLOCK, location);
        this.pos = pos;
    }

    public BlockPos getBlockPos() { return pos; }
}
