/*
 * Registration happens in two stages. When the class loads, its static fields register the items,
 * ore blocks with their block items, sounds, the awakening effect and the potions with the game
 * registries, in the order they are declared. onInitialize then sets up the packet types, the
 * creative tab when no companion core mod is loaded, and ore generation. It also routes player
 * input, server ticks, joins, disconnects, respawn copies and shutdown to PowerManager, and adds
 * the /3powers command. Awakened state lives on the player through the PlayerPower interface and
 * is carried across player copies.
 */
package dev.mirza.superpowers;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.effect.InstantaneousMobEffect;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Entry point: registers the three powers' items (mind / sky / time), ores, sounds, the awakening
// effect and potions, the creative tab, and the server-side events that drive the power manager.
public class ThreeSuperpowers implements ModInitializer {
    /**
     * Namespace for every identifier built by id(), the logger name, and also the path of the
     * Trinity potion.
     */
    public static final String ID = "three_superpowers";
    public static final Logger LOG = LoggerFactory.getLogger(ID);

    /**
     * Prefixes a path with the mod namespace, so id("sky_ore") gives three_superpowers:sky_ore.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ID, path);
    }

    // ---- items ----
    public static final Item MIND_CRYSTAL = item("mind_crystal", new Item(properties("mind_crystal")));
    /**
     * The name passed to properties must match the registry name given to item, because both build
     * the same item key.
     */
    public static final Item SKY_CRYSTAL  = item("sky_crystal",  new Item(properties("sky_crystal")));
    public static final Item TIME_CRYSTAL = item("time_crystal", new Item(properties("time_crystal")));

    /**
     * The three single-power totems share one lore hint and the combined totem has its own. All
     * four stack to 16, have epic rarity and a forced enchantment glint.
     */
    public static final Item MIND_TOTEM     = totem("telekinesis_totem", "powers.totem_hint");
    public static final Item SKY_TOTEM      = totem("flight_totem",      "powers.totem_hint");
    public static final Item TIME_TOTEM     = totem("time_totem",        "powers.totem_hint");
    public static final Item COMBINED_TOTEM = totem("combined_totem",    "powers.combined_totem_hint");

    // ---- blocks ----
    public static final Block MIND_ORE = ore("mind_ore", Blocks.STONE, 7);
    /**
     * The xp argument sets the lower bound of the drop range: 7 gives a uniform 7 to 11
     * experience, and the end ore's 10 gives 10 to 14.
     */
    public static final Block DEEP_MIND_ORE = ore("deepslate_mind_ore", Blocks.DEEPSLATE, 7);
    public static final Block SKY_ORE  = ore("sky_ore", Blocks.NETHERRACK, 9);
    public static final Block TIME_ORE = ore("time_ore", Blocks.END_STONE, 10);

    // ---- sounds ----
    public static final SoundEvent GRAB     = sound("telekinesis");
    /**
     * Each sound event's location is the same identifier it is registered under, and it uses
     * variable-range attenuation.
     */
    public static final SoundEvent FLIGHT   = sound("flight");
    public static final SoundEvent TIME     = sound("time_warp");
    public static final SoundEvent AWAKEN   = sound("awaken");
    public static final SoundEvent RELEASE  = sound("release");

    // ---- awakening effect and potions ----
    public static final Holder<MobEffect> AWAKENING = Registry.registerForHolder(
        BuiltInRegistries.MOB_EFFECT, id("awakening"), new AwakeningEffect());
    /**
     * The two essence potions carry no effects; only Trinity applies an effect.
     */
    public static final Holder<Potion> MIND_ESSENCE = Registry.registerForHolder(
        BuiltInRegistries.POTION, id("mind_essence"), new Potion("mind_essence"));
    public static final Holder<Potion> SKY_ESSENCE  = Registry.registerForHolder(
        BuiltInRegistries.POTION, id("sky_essence"), new Potion("sky_essence"));
    /**
     * Static fields initialize top to bottom, so AWAKENING must stay above this line or a null
     * holder would be passed. Trinity is registered at three_superpowers:three_superpowers with a
     * one-tick awakening instance.
     */
    public static final Holder<Potion> TRINITY = Registry.registerForHolder(
        BuiltInRegistries.POTION, id(ID),
        new Potion(ID, new MobEffectInstance(AWAKENING, 1)));

    /**
     * Newer item constructors read the item id from properties, so the key is built here from the
     * same name later used for registration.
     */
    private static Item.Properties properties(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(name)));
    }

    private static Item item(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id(name), item);
    }

    /**
     * Every totem passes through item(), so its registry name and properties key always match.
     */
    private static Item totem(String name, String hint) {
        return item(name, new Item(properties(name).stacksTo(16).rarity(Rarity.EPIC)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .component(DataComponents.LORE, new ItemLore(List.of(Component.translatable(hint).withStyle(ChatFormatting.GRAY))))));
    }

    /**
     * Registers the block under a shared key and then a BlockItem under the same name;
     * useBlockDescriptionPrefix makes the item reuse the block's translation key.
     */
    private static Block ore(String name, Block base, int xp) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, id(name));
        // Copies the base stone's properties, then sets hardness 5 and resistance 8, requires the
        // right tool for drops, and gives light level 3 in every state.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key,
            new DropExperienceBlock(UniformInt.of(xp, xp + 4),
                BlockBehaviour.Properties.ofFullCopy(base).setId(key).strength(5.0F, 8.0F)
                    .requiresCorrectToolForDrops().lightLevel(s -> 3)));
        item(name, new BlockItem(block, properties(name).useBlockDescriptionPrefix()));
        return block;
    }

    /**
     * The name is used twice, so the registry entry and the sound location are identical.
     */
    private static SoundEvent sound(String name) {
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id(name),
            SoundEvent.createVariableRangeEvent(id(name)));
    }

    @Override
    public void onInitialize() {
        // Fabric needs payload types registered before a receiver is bound to one, so this must
        // run before the Input receiver below.
        PowerPackets.register();

        // The tab is only created when seven_superpowers_core is absent; otherwise these items get
        // no tab from here.
        if (!FabricLoader.getInstance().isModLoaded("seven_superpowers_core")) {
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id("powers"), FabricCreativeModeTab.builder()
                .title(Component.literal("3 superpowers"))
                .icon(() -> new ItemStack(MIND_TOTEM))
                .displayItems((ctx, entries) -> {
                    // Eleven entries in a fixed order: crystals, totems, then the four ore items,
                    // followed by a Trinity potion stack.
                    for (Item i : new Item[]{MIND_CRYSTAL, SKY_CRYSTAL, TIME_CRYSTAL, MIND_TOTEM, SKY_TOTEM, TIME_TOTEM, COMBINED_TOTEM,
                        MIND_ORE.asItem(), DEEP_MIND_ORE.asItem(), SKY_ORE.asItem(), TIME_ORE.asItem()}) entries.accept(i);
                    entries.accept(PotionContents.createItemStack(Items.POTION, TRINITY));
                })
                .build());
        }

        // Two passes add the base and the _small placed feature of each ore, giving two features
        // per dimension, for example mind_ore and mind_ore_small in the Overworld.
        for (String suffix : new String[]{"", "_small"}) {
            BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), GenerationStep.Decoration.UNDERGROUND_ORES, feature("mind_ore" + suffix));
            BiomeModifications.addFeature(BiomeSelectors.foundInTheNether(), GenerationStep.Decoration.UNDERGROUND_ORES, feature("sky_ore" + suffix));
            BiomeModifications.addFeature(BiomeSelectors.foundInTheEnd(), GenerationStep.Decoration.UNDERGROUND_ORES, feature("time_ore" + suffix));
        }

        // Server: input packets drive the manager; tick and lifecycle events keep its state in step.
        ServerPlayNetworking.registerGlobalReceiver(PowerPackets.Input.TYPE,
            (packet, context) -> PowerManager.action(context.player(), packet.action()));
        // PowerManager.tick runs once at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(PowerManager::tick);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The flight request is reconciled before it is synced, so the joining client receives
            // the corrected state.
            PowerManager.reconcileFlightRequest(handler.player);
            PowerManager.syncFlight(handler.player);
        });
        // Disconnecting clears the manager's per-player state.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> PowerManager.cleanup(handler.player));
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            ((PlayerPower) newPlayer).powers$setAwakened(((PlayerPower) oldPlayer).powers$isAwakened());
            PowerManager.cleanup(oldPlayer);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Each online player is cleaned up before the global reset, so no per-player state is
            // left when the server stops.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) PowerManager.cleanup(p);
            PowerManager.reset();
        });

        // help is open to every source. awaken and kit need gamemaster permission, and
        // getPlayerOrException makes them fail when run by a non-player source.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
            Commands.literal("3powers")
                .then(Commands.literal("help").executes(c -> {
                    c.getSource().sendSuccess(() -> Component.translatable("powers.help"), false);
                    return 1;
                }))
                .then(Commands.literal("awaken").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                    .executes(c -> {
                        PowerManager.awaken(c.getSource().getPlayerOrException());
                        return 1;
                    }))
                .then(Commands.literal("kit").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                    .executes(c -> {
                        ServerPlayer p = c.getSource().getPlayerOrException();
                        // Gives 16 of each crystal, then one of each totem, a crafting table and a
                        // brewing stand.
                        for (Item i : new Item[]{MIND_CRYSTAL, SKY_CRYSTAL, TIME_CRYSTAL}) p.addItem(new ItemStack(i, 16));
                        for (Item i : new Item[]{MIND_TOTEM, SKY_TOTEM, TIME_TOTEM, COMBINED_TOTEM, Items.CRAFTING_TABLE, Items.BREWING_STAND})
                            p.addItem(new ItemStack(i));
                        // Adds blaze powder, golden carrots, an awkward potion and a Trinity
                        // potion, which gives the player everything needed to brew and test.
                        p.addItem(new ItemStack(Items.BLAZE_POWDER, 8));
                        p.addItem(new ItemStack(Items.GOLDEN_CARROT, 64));
                        p.addItem(PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
                        p.addItem(PotionContents.createItemStack(Items.POTION, TRINITY));
                        return 1;
                    }))));

        LOG.info("3 superpowers ready: Minecraft 26.3 / Fabric");
    }

    /**
     * Builds the key of a placed feature from a path in the mod namespace, which addFeature
     * resolves when biomes are modified.
     */
    private static ResourceKey<PlacedFeature> feature(String path) {
        return ResourceKey.create(Registries.PLACED_FEATURE, id(path));
    }

    /**
     * Both application paths below call awaken only for server players; other living entities are
     * left unchanged.
     */
    private static class AwakeningEffect extends InstantaneousMobEffect {
        AwakeningEffect() {
            // Marks the effect as beneficial and sets its display colour.
            super(MobEffectCategory.BENEFICIAL, 0xBD71FF);
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity instanceof ServerPlayer p) PowerManager.awaken(p);
            return true;
        }

        @Override
        public void applyInstantaneousEffect(ServerLevel level, Entity source, Entity owner,
                                             LivingEntity target, int amplifier, double scale) {
            // Handles the instantaneous application path in the same way as the tick path.
            if (target instanceof ServerPlayer p) PowerManager.awaken(p);
        }
    }
}
