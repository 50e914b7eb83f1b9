// Stand-in for Minecraft's entity types.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityTypes {
    public static final EntityType<Player> PLAYER = register("player", Player::new, 0.6F, 1.8F, 1.62F);
    /**
     * Pigs are plain living entities here, without Minecraft's Pig behaviour such as AI.
     */
    public static final EntityType<LivingEntity> PIG = register("pig", LivingEntity::new, 0.9F, 0.9F, 0.765F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0.2125F);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", Display.BlockDisplay::new, 0F, 0F, 0F);

    private EntityTypes() {}

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory,
                                                             float width, float height, float eye) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.parse(name),
                new EntityType<>("minecraft:" + name, factory, width, height, eye));
    }
}
