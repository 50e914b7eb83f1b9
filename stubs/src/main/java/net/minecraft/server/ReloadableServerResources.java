// Stand-in for Minecraft's server data: recipes, loot tables, block tags and world generation read from data/ at start.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.ClassPathPack;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class ReloadableServerResources {
    public record Shapeless(Identifier id, List<Item> ingredients, ItemStack result) {}

    public record Brewing(Identifier id, Holder<Potion> base, Item ingredient, Holder<Potion> result) {}

    /** The biomes of each dimension. */
    public static final Map<ResourceKey<Level>, List<Identifier>> BIOMES = Map.of(
            Level.OVERWORLD, List.of(Identifier.parse("plains"), Identifier.parse("desert")),
            Level.NETHER, List.of(Identifier.parse("nether_wastes")),
            Level.END, List.of(Identifier.parse("the_end")));

    public final List<Shapeless> crafting = new ArrayList<>();
    public final List<Brewing> brewing = new ArrayList<>();
    private final Map<Block, List<List<Item>>> loot = new HashMap<>();
    private final Map<String, Set<Block>> tags = new HashMap<>();
    public final Map<Identifier, PlacedFeature> placed = new LinkedHashMap<>();
    public final Map<Identifier, List<Identifier>> biomeFeatures = new LinkedHashMap<>();

    /** Anything the data names that does not exist fails the start. */
    public ReloadableServerResources() {
        for (var file : ClassPathPack.read("data", "recipe")) recipe(Identifier.parse(file.getKey()), file.getValue().getAsJsonObject());
        for (var file : ClassPathPack.read("data", "loot_table")) {
            String path = Identifier.parse(file.getKey()).path();
            if (!path.startsWith("blocks/")) continue;
            Block block = get(BuiltInRegistries.BLOCK, Identifier.parse(file.getKey()).namespace() + ":" + path.substring(7), file.getKey());
            List<List<Item>> pools = new ArrayList<>();
            for (JsonElement pool : file.getValue().getAsJsonObject().getAsJsonArray("pools")) {
                List<Item> entries = new ArrayList<>();
                for (JsonElement e : pool.getAsJsonObject().getAsJsonArray("entries"))
                    entries.add(get(BuiltInRegistries.ITEM, e.getAsJsonObject().get("name").getAsString(), file.getKey()));
                // Rolls must be a plain integer here, while Minecraft also accepts a number
                // provider such as a uniform range.
                for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) pools.add(entries);
            }
            loot.put(block, pools);
        }
        for (var file : ClassPathPack.read("data", "tags/block"))
            for (JsonElement v : file.getValue().getAsJsonObject().getAsJsonArray("values"))
                tags.computeIfAbsent(file.getKey(), k -> new HashSet<>()).add(get(BuiltInRegistries.BLOCK, v.getAsString(), file.getKey()));
        Map<String, JsonObject> configured = new HashMap<>();
        for (var file : ClassPathPack.read("data", "worldgen/configured_feature")) configured.put(file.getKey(), file.getValue().getAsJsonObject());
        for (var file : ClassPathPack.read("data", "worldgen/placed_feature")) {
            String feature = file.getValue().getAsJsonObject().get("feature").getAsString();
            JsonObject config = configured.get(feature);
            if (config == null) throw new IllegalStateException("Placed feature " + file.getKey() + " names missing configured feature " + feature);
            List<Block> ores = new ArrayList<>();
            for (JsonElement t : config.getAsJsonObject("config").getAsJsonArray("targets"))
                ores.add(get(BuiltInRegistries.BLOCK, t.getAsJsonObject().getAsJsonObject("state").get("Name").getAsString(), feature));
            placed.put(Identifier.parse(file.getKey()), new PlacedFeature(Identifier.parse(file.getKey()), Identifier.parse(feature), ores));
        }
        // Modifications are tested only against these four biomes, while each of Minecraft's
        // dimensions has more.
        BIOMES.forEach((dimension, biomes) -> {
            for (Identifier biome : biomes) {
                List<Identifier> features = new ArrayList<>();
                for (BiomeModifications.Addition add : BiomeModifications.ADDITIONS) {
                    if (!add.selector().test(new BiomeSelectionContext(biome, dimension))) continue;
                    if (!placed.containsKey(add.feature().identifier()))
                        throw new IllegalStateException("Biome modification names missing placed feature " + add.feature().identifier());
                    features.add(add.feature().identifier());
                }
                biomeFeatures.put(biome, features);
            }
        });
    }

    private static <T> T get(Registry<T> registry, String id, String source) {
        T value = registry.getValue(Identifier.parse(id));
        if (value == null) throw new IllegalStateException("Unknown " + registry.key.identifier().path() + " " + id + " in " + source);
        return value;
    }

    private void recipe(Identifier id, JsonObject json) {
        String type = json.get("type").getAsString();
        if (type.equals("minecraft:crafting_shapeless")) {
            List<Item> ingredients = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(get(BuiltInRegistries.ITEM, e.getAsString(), id.toString()));
            JsonObject result = json.getAsJsonObject("result");
            crafting.add(new Shapeless(id, ingredients, new ItemStack(get(BuiltInRegistries.ITEM, result.get("id").getAsString(), id.toString()),
                    result.has("count") ? result.get("count").getAsInt() : 1)));
        } else if (type.equals("minecraft:brewing")) {
            // Vanilla Minecraft has no brewing recipe type in its data and registers its potion
            // mixes in code.
            Brewing recipe = new Brewing(id, BuiltInRegistries.POTION.get(Identifier.parse(json.get("base").getAsString())),
                    get(BuiltInRegistries.ITEM, json.get("ingredient").getAsString(), id.toString()),
                    BuiltInRegistries.POTION.get(Identifier.parse(json.get("result").getAsString())));
            if (recipe.base() == null || recipe.result() == null) throw new IllegalStateException("Unknown potion in " + id);
            brewing.add(recipe);
        } else {
            // Minecraft logs an unknown recipe type and skips that recipe, while here it stops the
            // start.
            throw new IllegalStateException("Unknown recipe type " + type + " in " + id);
        }
    }

    /** Shapeless: every grid item used once, none missing, none extra, in any place. */
    public Shapeless craft(List<Item> grid) {
        for (Shapeless recipe : crafting) {
            List<Item> left = new ArrayList<>(recipe.ingredients());
            if (grid.size() == left.size() && grid.stream().allMatch(left::remove)) return recipe;
        }
        return null;
    }

    public Brewing brew(Holder<Potion> base, Item ingredient) {
        for (Brewing recipe : brewing) if (recipe.base().equals(base) && recipe.ingredient() == ingredient) return recipe;
        return null;
    }

    public boolean is(Block block, String tag) {
        return tags.getOrDefault(tag, Set.of()).contains(block);
    }

    /** One random entry per roll of each pool. */
    public List<ItemStack> drops(Block block, RandomSource random) {
        List<ItemStack> drops = new ArrayList<>();
        // Each entry is equally likely and drops a single item, while Minecraft's loot tables also
        // weigh entries and apply conditions and functions.
        for (List<Item> pool : loot.getOrDefault(block, List.of())) drops.add(new ItemStack(pool.get(random.nextInt(pool.size()))));
        return drops;
    }
}
