// Stand-in for the game's launcher: boots the mods, an integrated server and the client, joins a player and reads console lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Main {
    public static PrintStream out = System.out;
    public static final String LOCAL = "Player";
    public final MinecraftServer server;
    public final Minecraft client;
    private ServerPlayer actor;

    /**
     * The game's entry point parses launch options and runs the window loop; this one instead
     * reads script lines from standard input until input ends or a line stops the game.
     */
    public static void main(String[] args) throws IOException {
        Main host = new Main();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.run(line)) {
            out.flush();
        }
        host.stop();
    }

    /** Mods load once per process; each host then starts a fresh world, and the local player, an operator, joins it. */
    public Main() {
        List.of(Blocks.AIR, Items.AIR, EntityTypes.PIG, MobEffects.SLOWNESS, Potions.WATER);
        FabricLoaderImpl.runEntrypoints();
        client = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft(FabricLoader.getInstance().getGameDir());
        server = new MinecraftServer();
        server.getPlayerList().op(LOCAL);
        join(LOCAL);
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayer(name);
        if (p == null) throw new IllegalArgumentException("No player " + name + " in the game");
        return p;
    }

    /** The local player joins with this client; anyone else joins without a client here. */
    public ServerPlayer join(String name) {
        if (server.getPlayerList().getPlayer(name) != null) throw new IllegalArgumentException(name + " is already in the game");
        ServerPlayer p = server.getPlayerList().placeNewPlayer(name, name.equalsIgnoreCase(LOCAL) ? client.connect() : null);
        out.println(name + " joined the game");
        return p;
    }

    public void quit(String name) {
        ServerPlayer p = player(name);
        if (p.connection.hasClient()) client.disconnect();
        server.getPlayerList().remove(p);
        out.println(name + " left the game");
    }

    /** One game tick: the server (unless a pause screen is open), then the client; an open screen is drawn so hover follows the mouse. */
    public void tick() {
        if (!client.isPaused()) server.tickServer();
        client.tick();
        if (client.gui.screen() != null) client.frame();
    }

    public void stop() {
        server.stopServer();
        client.disconnect();
    }

    /** Runs one console line; false once the line stops the game. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        actor = server.getPlayerList().getPlayer(LOCAL);
        try {
            if (w[0].equals("as")) {
                actor = player(w[1]);
                w = Arrays.copyOfRange(w, 2, w.length);
                line = String.join(" ", w);
            }
            if (w[0].startsWith("/")) {
                command(actor, line.trim().substring(1), actor.level());
                return true;
            }
            verb(w);
        } catch (RuntimeException e) {
            out.println("error: " + e.getMessage());
        }
        return !w[0].equals("stop");
    }

    private void verb(String[] w) {
        Inventory inv = actor == null ? null : actor.getInventory();
        switch (w[0]) {
            case "stop" -> out.println("Stopping");
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick(); }
            case "join" -> join(w.length > 1 ? w[1] : LOCAL);
            case "quit" -> quit(w.length > 1 ? w[1] : LOCAL);
            case "respawn" -> server.getPlayerList().respawn(actor, actor.connection.hasClient() ? client.getConnection() : null);
            case "look" -> { actor.setYRot(Float.parseFloat(w[1])); actor.setXRot(Float.parseFloat(w[2])); }
            case "food" -> actor.getFoodData().setFoodLevel(Integer.parseInt(w[1]));
            case "payload" -> {
                byte[] data = new byte[w.length - 2];
                for (int i = 2; i < w.length; i++) data[i - 2] = (byte) Integer.parseInt(w[i]);
                actor.connection.handle(new CustomPayloadPacket(Identifier.parse(w[1]), data));
            }
            case "use" -> {
                int slot = Integer.parseInt(w[1]);
                ItemStack stack = inv.getItem(slot);
                String used = stack.toString();
                // Use finishes at once, with none of the use time that eating or drinking takes in
                // the game.
                inv.setItem(slot, stack.getItem().finishUsingItem(stack, actor.level(), actor));
                out.println("Used " + used + ", slot " + slot + " now holds " + inv.getItem(slot));
            }
            case "craft" -> craft(inv, Arrays.stream(w).skip(1).filter(s -> !s.equals("-")).map(Main::item).toList());
            case "brew" -> {
                int slot = Integer.parseInt(w[1]);
                ItemStack bottle = inv.getItem(slot), ingredient = inv.getItem(Integer.parseInt(w[2]));
                PotionContents contents = bottle.get(DataComponents.POTION_CONTENTS);
                var recipe = contents == null || contents.potion().isEmpty() ? null : server.resources.brew(contents.potion().get(), ingredient.getItem());
                if (recipe == null) { out.println("Nothing brews from " + bottle + " and " + ingredient); return; }
                // Brewing is instant here, with no brewing stand or blaze powder, and makes one
                // bottle from one ingredient, while a stand in the game brews up to three.
                ingredient.shrink(1);
                inv.setItem(slot, PotionContents.createItemStack(bottle.getItem(), recipe.result()));
                out.println("Brewed " + inv.getItem(slot));
            }
            case "mine" -> mine(pos(w, 1), item(w[4]));
            case "drop" -> {
                ItemEntity e = new ItemEntity(actor.level(), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]),
                        new ItemStack(item(w[1]), Integer.parseInt(w[2])));
                actor.level().addFreshEntity(e);
                out.println("Dropped " + e);
            }
            case "press", "release", "click", "move", "scroll", "sprint", "jump", "bind" -> client(w);
            case "state" -> state();
            case "entities" -> {
                for (Entity e : actor.level().getEntities(actor, actor.getBoundingBox().inflate(48), x -> true)) {
                    Entity copy = actor.connection.hasClient() ? client.level.getEntity(e.getId()) : null;
                    out.println(e + " moving " + e.getDeltaMovement() + (e.isNoGravity() ? " no-gravity" : "") + (e.hasGlowingTag() ? " glowing" : "")
                            + (e.entityTags().isEmpty() ? "" : " tags " + e.entityTags())
                            + (e instanceof LivingEntity l ? " effects " + l.getActiveEffects() : "")
                            + " ticks " + e.tickCount + (copy == null ? "" : ", client copy ticks " + copy.tickCount));
                }
            }
            case "block" -> {
                BlockPos pos = pos(w, 1);
                BlockState s = actor.level().getBlockState(pos);
                BlockEntity be = actor.level().getBlockEntity(pos);
                out.println(s + " at " + pos.toShortString() + ": hardness " + s.getDestroySpeed(actor.level(), pos) + ", resistance "
                        + s.getExplosionResistance() + ", light " + s.getLightEmission() + ", needs the right tool " + s.requiresCorrectToolForDrops()
                        + (be == null ? "" : ", holds " + be));
            }
            case "frame" -> client.frame().forEach(l -> out.println("  " + l));
            case "tabs" -> {
                for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB.holders())
                    out.println(tab.value().getDisplayName().getString() + " (" + tab.id() + "): " + tab.value().getDisplayItems());
            }
            case "features" -> {
                for (var dim : List.of(Level.OVERWORLD, Level.NETHER, Level.END))
                    for (Identifier biome : ReloadableServerResources.BIOMES.get(dim))
                        out.println(dim.identifier() + " " + biome + ": " + server.resources.biomeFeatures.get(biome).stream()
                                .map(f -> f + " -> " + server.resources.placed.get(f).feature() + " " + server.resources.placed.get(f).ores()).toList());
            }
            case "keys" -> {
                for (KeyMapping.Category c : KeyMapping.Category.ALL) {
                    out.println(c.label().getString() + ":");
                    for (KeyMapping m : client.options.keyMappings)
                        if (m.getCategory() == c)
                            out.println("  " + m.getName() + " (" + Component.translatable(m.getName()).getString() + ") = " + m.getTranslatedKeyMessage().getString());
                }
            }
            default -> throw new IllegalArgumentException("Unknown verb " + w[0]);
        }
    }

    /** What only the local player's keyboard and mouse do. */
    private void client(String[] w) {
        if (!actor.connection.hasClient()) throw new IllegalArgumentException(actor.getScoreboardName() + " has no client here");
        switch (w[0]) {
            case "press" -> client.press(key(w[1]));
            case "release" -> client.release(key(w[1]));
            case "click" -> { client.press(key("m" + w[1])); client.release(key("m" + w[1])); }
            case "move" -> { client.mouseX = Double.parseDouble(w[1]); client.mouseY = Double.parseDouble(w[2]); client.frame(); }
            case "scroll" -> client.scroll(Double.parseDouble(w[1]));
            case "sprint" -> client.options.keySprint.setDown(!client.options.keySprint.isDown());
            case "jump" -> {
                client.player.jumping = true;
                tick();
                client.player.jumping = false;
                tick();
            }
            case "bind" -> {
                for (KeyMapping m : client.options.keyMappings)
                    if (m.getName().equals(w[1]) || m.getName().endsWith("." + w[1])) m.setKey(key(w[2]));
                KeyMapping.resetMapping();
                client.options.save();
            }
        }
    }

    /** A key code, m<button> for a mouse button, or none. */
    private static InputConstants.Key key(String name) {
        if (name.equals("none")) return InputConstants.UNKNOWN;
        if (name.startsWith("m")) return InputConstants.Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(1)));
        return InputConstants.Type.KEYBOARD.getOrCreate(Integer.parseInt(name));
    }

    private static <T> T get(Registry<T> registry, String id) {
        T value = registry.getValue(Identifier.parse(id));
        if (value == null) throw new IllegalArgumentException("Unknown id " + id);
        return value;
    }

    private static Item item(String id) { return get(BuiltInRegistries.ITEM, id); }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    /** One of each grid item comes out of the inventory; all must be there. */
    private void craft(Inventory inv, List<Item> grid) {
        var recipe = server.resources.craft(grid);
        if (recipe == null) { out.println("Nothing crafts from " + grid); return; }
        for (Item i : grid)
            if (inv.countItem(i) < grid.stream().filter(i::equals).count()) throw new IllegalArgumentException("Not enough " + i + " in the inventory");
        for (Item i : grid) {
            for (int s = 0; s < inv.getContainerSize(); s++) if (inv.getItem(s).is(i)) { inv.getItem(s).shrink(1); break; }
        }
        ItemStack result = recipe.result().copy();
        out.println("Crafted " + result);
        inv.add(result);
    }

    /** Drops and experience only with a pickaxe of the tier the block's tags ask for, as the game does. */
    private void mine(BlockPos pos, Item tool) {
        ServerLevel level = actor.level();
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) { out.println(block + " cannot be mined"); return; }
        var res = server.resources;
        int needed = res.is(block, "minecraft:needs_diamond_tool") ? 3 : res.is(block, "minecraft:needs_iron_tool") ? 2
                : res.is(block, "minecraft:needs_stone_tool") ? 1 : 0;
        // Only a pickaxe counts as the right tool, though in the game snow blocks, for one, want a
        // shovel; mining is instant, and the tool is not taken from the inventory or damaged.
        boolean harvest = !state.requiresCorrectToolForDrops()
                || tool.pickaxeTier() >= Math.max(1, needed) && res.is(block, "minecraft:mineable/pickaxe");
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        List<ItemStack> drops = harvest ? res.drops(block, actor.getRandom()) : List.of();
        for (ItemStack drop : drops) level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, drop));
        int xp = harvest ? block.experience(actor.getRandom()) : 0;
        actor.experience += xp;
        out.println("Mined " + block + " with " + tool + ": drops " + drops + ", " + xp + " xp");
    }

    private void state() {
        ServerPlayer p = actor;
        out.println(p.getScoreboardName() + " at " + p.position() + " looking " + p.getYRot() + " " + p.getXRot() + " in " + p.level().dimension().identifier()
                + ", " + p.gameType().getName() + ", health " + p.getHealth() + ", food " + p.getFoodData().getFoodLevel() + " saturation "
                + p.getFoodData().getSaturationLevel() + ", xp " + p.experience + (server.getPlayerList().permissionLevel(p) > 0 ? ", operator" : "")
                + (p.isSprinting() ? ", sprinting" : ""));
        out.println("  server abilities: " + p.getAbilities());
        if (p.connection.hasClient() && client.player != null) out.println("  client abilities: " + client.player.getAbilities());
        for (ServerPlayer q : server.getPlayerList().getPlayers()) {
            Entity copy = client.level == null ? null : client.level.getEntity(q.getId());
            out.println("  synced data of " + q.getScoreboardName() + ": server " + q.getEntityData() + ", client " + (copy == null ? "-" : copy.getEntityData()));
        }
        out.println("  effects: " + p.getActiveEffects());
        List<String> items = new ArrayList<>();
        for (int s = 0; s < p.getInventory().getContainerSize(); s++) if (!p.getInventory().getItem(s).isEmpty()) items.add(s + ": " + p.getInventory().getItem(s));
        out.println("  inventory: " + items);
        out.println("  particles so far: " + p.level().particles);
    }

    /** The vanilla commands a scene needs; op and deop come from the server console, so anyone may type them here. */
    private void command(ServerPlayer p, String text, ServerLevel level) {
        String[] w = text.split("\\s+");
        int permission = server.getPlayerList().permissionLevel(p);
        if (server.getCommands().hasRoot(w[0])) {
            server.getCommands().execute(text, new CommandSourceStack(p, permission));
            return;
        }
        if (!w[0].equals("op") && !w[0].equals("deop") && permission < 2) throw new IllegalArgumentException("Unknown or incomplete command: " + text);
        switch (w[0]) {
            // Only execute in <dimension> run <command> is read: the word after execute is not
            // checked and the text after run goes back through here in that level; vanilla execute
            // has many more subcommands.
            case "execute" -> command(p, text.substring(text.indexOf(" run ") + 5), server.getLevel(Level.key(w[2])));
            // With no name, op and deop act on the issuer; vanilla requires a target.
            case "op" -> server.getPlayerList().op(w.length > 1 ? w[1] : p.getScoreboardName());
            case "deop" -> server.getPlayerList().deop(w.length > 1 ? w[1] : p.getScoreboardName());
            case "gamemode" -> (w.length > 2 ? player(w[2]) : p).setGameMode(GameType.valueOf(w[1].toUpperCase(Locale.ROOT)));
            // Coordinates must be plain numbers and only the issuer moves; vanilla also takes ~
            // offsets and entity targets.
            case "tp" -> p.teleportTo(level, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    w.length > 5 ? Float.parseFloat(w[4]) : p.getYRot(), w.length > 5 ? Float.parseFloat(w[5]) : p.getXRot());
            // Only @s or an exact player name is taken as target, not selectors such as @a.
            case "give" -> (w[1].equals("@s") ? p : player(w[1])).addItem(new ItemStack(item(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            // Only a plain block id, placed in its default state; vanilla's state properties and
            // its destroy, keep and replace modes are not supported.
            case "setblock" -> level.setBlockAndUpdate(pos(w, 1), get(BuiltInRegistries.BLOCK, w[4]).defaultBlockState());
            case "summon" -> {
                // Coordinates are required and no NBT is read, where vanilla summons at the
                // source's position when they are left out.
                Entity e = get(BuiltInRegistries.ENTITY_TYPE, w[1]).create(level);
                e.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                level.addFreshEntity(e);
            }
            case "kill" -> (w.length > 1 ? player(w[1]) : p).kill();
            // Only item replace block <x> <y> <z> container.<slot> with <item> [count] on a chest
            // works; the other fixed words are not checked.
            case "item" -> ((ChestBlockEntity) level.getBlockEntity(pos(w, 3))).setItem(Integer.parseInt(w[6].substring(10)),
                    new ItemStack(item(w[8]), w.length > 9 ? Integer.parseInt(w[9]) : 1));
            // Only the new size is read; the word after worldborder is not checked, and vanilla's
            // transition time and other subcommands are not supported.
            case "worldborder" -> level.getWorldBorder().setSize(Double.parseDouble(w[2]));
            default -> throw new IllegalArgumentException("Unknown or incomplete command: " + text);
        }
        out.println("Done: /" + text);
    }
}
