// Stand-in for Minecraft's blocks, the few the mod and the console use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Block AIR = register("air", Properties.of().air());
    public static final Block STONE = register("stone", Properties.of().strength(1.5F, 6).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE = register("deepslate", Properties.of().strength(3, 6).requiresCorrectToolForDrops());
    public static final Block NETHERRACK = register("netherrack", Properties.of().strength(0.4F, 0.4F).requiresCorrectToolForDrops());
    public static final Block END_STONE = register("end_stone", Properties.of().strength(3, 9).requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", Properties.of().strength(-1, 3600000));
    public static final Block DIRT = register("dirt", Properties.of().strength(0.5F, 0.5F));
    public static final Block WATER = register("water", Properties.of().strength(100, 100).liquid());
    public static final Block CRAFTING_TABLE = register("crafting_table", Properties.of().strength(2.5F, 2.5F));
    /**
     * Minecraft's brewing stand gives off light level 1, but this one emits none.
     */
    public static final Block BREWING_STAND = register("brewing_stand", Properties.of().strength(0.5F, 0.5F));
    /**
     * Minecraft's nether portal gives off light level 11, but this one emits none.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", Properties.of().strength(-1, 0));
    public static final Block END_PORTAL = register("end_portal", Properties.of().strength(-1, 3600000));
    public static final Block MOVING_PISTON = register("moving_piston", Properties.of().strength(-1, 0));
    public static final Block PISTON_HEAD = register("piston_head", Properties.of().strength(1.5F, 1.5F));
    public static final Block STRUCTURE_VOID = register("structure_void", Properties.of());
    public static final Block CHEST = Registry.register(BuiltInRegistries.BLOCK, Identifier.parse("chest"),
            new Block(Properties.of().strength(2.5F, 2.5F)) {
                @Override
                public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
            });

    private Blocks() {}

    private static Block register(String name, Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.parse(name), new Block(properties));
    }
}
