// Stand-in for Minecraft's items, the few the mod and the console use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers only these items, while Minecraft registers every vanilla item.
 */
public final class Items {
    /**
     * Air gets a plain BlockItem here, whereas Minecraft gives it its own AirItem class.
     */
    public static final Item AIR = block(Blocks.AIR);
    public static final Item POTION = item("potion", props("potion").stacksTo(1));
    public static final Item GLASS_BOTTLE = item("glass_bottle", props("glass_bottle"));
    public static final Item BLAZE_POWDER = item("blaze_powder", props("blaze_powder"));
    public static final Item GOLDEN_CARROT = item("golden_carrot", props("golden_carrot").food(6, 14.4F));
    public static final Item DIAMOND = item("diamond", props("diamond"));
    public static final Item STONE_PICKAXE = item("stone_pickaxe", props("stone_pickaxe").pickaxe(1));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", props("iron_pickaxe").pickaxe(2));
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", props("diamond_pickaxe").pickaxe(3));
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);
    public static final Item BREWING_STAND = block(Blocks.BREWING_STAND);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);

    private Items() {}

    private static Item.Properties props(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.parse(name)));
    }

    private static Item item(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.parse(name), new Item(properties));
    }

    private static Item block(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, props(id.path()).useBlockDescriptionPrefix()));
    }
}
