// Stand-in for Minecraft's block: one state, an item form and an optional block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);
    private Item item;

    public Block(Properties properties) {
        super(properties);
    }

    public Properties properties() { return properties; }
    public BlockState defaultBlockState() { return defaultState; }
    public Item asItem() { return item == null ? Items.AIR : item; }
    public void setItem(Item item) { this.item = item; }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    /** Experience dropped when mined with the right tool. */
    public int experience(RandomSource random) { return 0; }

    /**
     * Prints the bare registry key, where Minecraft wraps it as Block{...}.
     */
    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
