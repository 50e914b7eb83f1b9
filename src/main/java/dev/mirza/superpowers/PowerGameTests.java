/*
 * Fabric game tests for the superpowers mod, run against a live server level. They cover the
 * Combined Totem crafting and brewing recipes, moving blocks with HeldStructure, hunger and flight
 * state in PowerManager, client-side flight reconciliation in FlightControl, the time-slowing
 * field, telekinesis, and how rare the ore generation is. Tests that need a player build one with
 * player(c) and must pass it to remove(p) in a finally block. Several tests edit
 * PowerManager.State fields directly (slowing, lastAction) to drive the manager without real
 * input, so the order of those edits relative to action and tick calls matters.
 */
package dev.mirza.superpowers;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Each public method is a separate game test, and none shares fields with another, so each builds
 * its own world fixtures at positions relative to the test structure through absolutePos.
 */
public class PowerGameTests {
    /**
     * Reads the potion held in the POTION_CONTENTS component, using PotionContents.EMPTY as the
     * fallback, so a stack with no potion yields null instead of throwing. Callers compare the
     * result by identity with registered holders such as ThreeSuperpowers.TRINITY.
     */
    private static Holder<net.minecraft.world.item.alchemy.Potion> potion(ItemStack stack) {
        return stack.getOrDefault(net.minecraft.core.component.DataComponents.POTION_CONTENTS,
                PotionContents.EMPTY).potion().orElse(null);
    }
    /**
     * Asks the level's recipe manager whether any brewing recipe accepts this bottle and
     * ingredient pair. This checks recipe matching alone, with no brewing stand, fuel or timing
     * involved.
     */
    private static boolean brews(net.minecraft.gametest.framework.GameTestHelper c, ItemStack bottle, ItemStack ingredient) {
        return c.getLevel().recipeAccess().getRecipeFor(net.minecraft.world.item.crafting.RecipeType.BREWING,
                new net.minecraft.world.item.crafting.BrewingInput(bottle, ingredient), c.getLevel()).isPresent();
    }
/**
 * The empty relative-movement set makes x, y and z absolute world coordinates rather than offsets
 * from the current position.
 */
private static void teleport(ServerPlayer p, net.minecraft.server.level.ServerLevel level, double x, double y, double z, float yaw, float pitch) {
p.teleportTo(level, x, y, z, java.util.Set.of(), yaw, pitch, false);
}

    /**
     * Builds a real ServerPlayer with a random UUID, so one test can create two players (the time
     * and telekinesis tests do) without a profile clash.
     */
    private ServerPlayer player(net.minecraft.gametest.framework.GameTestHelper c) {
        var server = c.getLevel().getServer();
        ServerPlayer p = new ServerPlayer(server, c.getLevel(), new GameProfile(UUID.randomUUID(), "PowersTest"), ClientInformation.createDefault());
        // The Connection needs a live Netty channel. Wrapping it in an EmbeddedChannel gives it
        // one in memory, so outgoing packets are absorbed and nothing goes over a network.
        var conn = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(conn);
        // placeNewPlayer joins the player to the server and sets p.connection. Later tests rely on
        // that connection when they call handlePlayerAbilities directly.
        server.getPlayerList().placeNewPlayer(conn, p, CommonListenerCookie.createInitial(p.getGameProfile(), false));
        p.setGameMode(GameType.SURVIVAL);
// Adding 0.5 on X and Z centres the player on the block at relative (1, 2, 1), instead of standing
// on its corner.
teleport(p, c.getLevel(), c.absolutePos(new BlockPos(1, 2, 1)).getX() + 0.5,
c.absolutePos(new BlockPos(1, 2, 1)).getY(),
c.absolutePos(new BlockPos(1, 2, 1)).getZ() + 0.5, 0, 0);
        // Keeps damage from killing the player partway through a test, which would otherwise
        // invalidate later assertions about abilities and position.
        p.setPermanentlyInvulnerable(true);
        return p;
    }

    /**
     * Tears down a player made by player(c). PowerManager.cleanup runs first, while the player is
     * still listed and in the level, so held targets and flight changes are undone before the
     * player leaves the server list and the entity is discarded.
     */
    private void remove(ServerPlayer p) {
        PowerManager.cleanup(p);
        p.level().getServer().getPlayerList().remove(p);
        p.discard();
    }

    /**
     * A pure-math test of FlightAnimation.sample with no world state. The first argument is speed,
     * the second a boost flag, and the third a time value, judged by how the assertions vary them.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void threeFlightAnimations(net.minecraft.gametest.framework.GameTestHelper c) {
        FlightAnimation.Pose hover = FlightAnimation.sample(0.0, false, 0.0f, 0.0f);
        FlightAnimation.Pose cruise = FlightAnimation.sample(1.0, false, 0.0f, 0.0f);
        FlightAnimation.Pose boost = FlightAnimation.sample(1.8, true, 0.0f, 0.0f);

        c.assertTrue(hover.bodyPitch() == 0.0f, "Hover keeps the body upright");
        // At time 0, speeds 0.0 and 0.3 must give an equal Pose, so the hover pose covers a band
        // of low speeds and is not just the zero point.
        c.assertTrue(hover.equals(FlightAnimation.sample(0.3, false, 0.0f, 0.0f)),
                "Slow movement keeps the same hover pose");
        c.assertTrue(hover.equals(FlightAnimation.sample(0.3, true, 0.0f, 0.0f)),
                "Holding boost while moving slowly does not force the fast pose");
        c.assertTrue(cruise.bodyPitch() < -60.0f && cruise.rightArmPitch() < -2.8
                        && cruise.leftArmPitch() > 0.0f,
                "Cruise leans forward with one arm reaching ahead");
        c.assertTrue(boost.bodyPitch() < -80.0f && boost.rightArmPitch() > 0.0f
                        && boost.leftArmPitch() > 0.0f,
                "Boost is horizontal with both arms swept back");
        // Same zero speed but time 10 instead of 0 must give a different pose, which proves the
        // hover pose depends on the third argument.
        c.assertTrue(!hover.equals(FlightAnimation.sample(0.0, false, 10.0f, 0.0f)),
                "Hover is animated over time");
        // Sweeps speed from 0.000 to 2.499 in 0.001 steps with boost held, crossing the hover,
        // cruise (1.0) and boost (1.8) regions sampled above. Every body and arm pitch must be
        // finite, with no NaN from the blending.
        for (int i = 0; i < 2500; i++) {
            FlightAnimation.Pose pose = FlightAnimation.sample(i * 0.001, true, i, -45.0f);
            c.assertTrue(Float.isFinite(pose.bodyPitch())
                            && Float.isFinite(pose.rightArmPitch()),
                    "Blended flight pose remains finite");
            if (i > 0) {
                // The previous sample reuses the same time i and only lowers the speed by 0.001. A
                // body-pitch jump of 1.0 or more between neighbours would therefore come from the
                // speed blend alone, which is what the test forbids.
                c.assertTrue(Math.abs(pose.bodyPitch() - FlightAnimation.sample((i - 1) * 0.001,
                                true, i, -45.0f).bodyPitch()) < 1.0f,
                        "Flight modes blend smoothly");
            }
        }
        c.succeed();
    }

    /**
     * Runs a real brewing stand through its server tick, then drinks the result and checks that
     * the awakened flag persists.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void combinedTotemBrewingAndDrinking(net.minecraft.gametest.framework.GameTestHelper c) {
        BlockPos pos = c.absolutePos(new BlockPos(3, 2, 3));
        c.getLevel().setBlockAndUpdate(pos, Blocks.BREWING_STAND.defaultBlockState());
        BrewingStandBlockEntity stand = (BrewingStandBlockEntity) c.getLevel().getBlockEntity(pos);
        // Slots 0 to 2 of a brewing stand hold bottles, slot 3 the ingredient and slot 4 the blaze
        // powder fuel.
        for (int slot = 0; slot < 3; slot++) stand.setItem(slot, PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
        stand.setItem(4, new ItemStack(Items.BLAZE_POWDER));
        // BREWING_REAGENTS is the set the stand uses to accept ingredients. If the totem were
        // missing from it, the stand would not brew it even with a matching recipe.
        c.assertTrue(c.getLevel().recipeAccess().propertySet(RecipePropertySet.BREWING_REAGENTS)
                .test(new ItemStack(ThreeSuperpowers.COMBINED_TOTEM)),
                "Combined Totem is accepted as the brewing ingredient");
        // Two totems go in so that a remaining count of exactly one proves a single totem is
        // consumed for all three bottles, rather than one per bottle.
        stand.setItem(3, new ItemStack(ThreeSuperpowers.COMBINED_TOTEM, 2));

        // Calls the stand's static tick directly instead of waiting for world ticks, so the test's
        // 100-tick limit does not bound the brew. 802 calls comfortably cover fuelling plus one
        // full 400-tick brew.
        for (int tick = 0; tick < 402 + 400; tick++)
            BrewingStandBlockEntity.serverTick(c.getLevel(), pos, c.getLevel().getBlockState(pos), stand);
        // Holder identity with ThreeSuperpowers.TRINITY is required. A bottle left Awkward, or
        // turned into any other potion, fails.
        for (int slot = 0; slot < 3; slot++)
            c.assertTrue(potion(stand.getItem(slot)) == ThreeSuperpowers.TRINITY,
                    "Each Awkward Potion becomes a Three Superpowers Potion in one brewing step");
        c.assertTrue(stand.getItem(3).is(ThreeSuperpowers.COMBINED_TOTEM) && stand.getItem(3).getCount() == 1,
                "Exactly one Combined Totem is consumed for the batch");

        ServerPlayer p = player(c);
        try {
            // finishUsingItem runs the drink path on the test player. The returned stack is what
            // stays in hand, a glass bottle for a Survival player.
            ItemStack bottle = stand.getItem(0).finishUsingItem(c.getLevel(), p);
            c.assertTrue(((PlayerPower) p).powers$isAwakened(), "Drinking must unlock the powers");
            c.assertTrue(bottle.is(Items.GLASS_BOTTLE), "Potion becomes a glass bottle");

            // Round-trips the player through save data. The awakened flag is cleared in memory
            // between saving and loading, so only a flag actually written to the data can make the
            // assertion after load pass.
            var data = TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, c.getLevel().registryAccess());
            p.saveWithoutId(data);
            ((PlayerPower) p).powers$setAwakened(false);
            p.load(TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING,
                    c.getLevel().registryAccess(), data.buildResult()));
            c.assertTrue(((PlayerPower) p).powers$isAwakened(), "Unlock survives player save/reload");
        } finally {
            remove(p);
        }
        c.succeed();
    }

    /**
     * Uses a CraftingMenu bound to a real crafting table. Setting grid slots makes the menu
     * recompute slot 0, the result, so each check reads that slot right after filling the grid.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void craftingCombinedTotemRequiresAllThree(net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        try {
            BlockPos pos = c.absolutePos(new BlockPos(3, 2, 3));
            c.getLevel().setBlockAndUpdate(pos, Blocks.CRAFTING_TABLE.defaultBlockState());
            // In CraftingMenu, slot 0 is the result and slots 1 to 9 are the 3x3 grid in row
            // order. So 1 + i * 4 picks slots 1, 5 and 9, the top-left to bottom-right diagonal.
            CraftingMenu table = new CraftingMenu(1, p.getInventory(),
                    net.minecraft.world.inventory.ContainerLevelAccess.create(c.getLevel(), pos));
            Item[] ingredients = {ThreeSuperpowers.MIND_TOTEM, ThreeSuperpowers.SKY_TOTEM, ThreeSuperpowers.TIME_TOTEM};
            // These six orders are every permutation of the three totems, so the recipe must
            // ignore which diagonal slot holds which totem.
            for (int[] order : new int[][]{{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}}) {
                for (net.minecraft.world.inventory.Slot slot : table.getInputGridSlots()) slot.set(ItemStack.EMPTY);
                // Stacks of two let the later quick-move take one of each and leave one behind,
                // which the count check on slots 1, 5 and 9 depends on.
                for (int i = 0; i < 3; i++) table.getSlot(1 + i * 4).set(new ItemStack(ingredients[order[i]], 2));
                c.assertTrue(table.getSlot(0).getItem().is(ThreeSuperpowers.COMBINED_TOTEM),
                        "All three totems produce a Combined Totem regardless of placement");
            }

            // A single quickMoveStack call on the result slot takes one craft. With two of each
            // totem in the grid, exactly one Combined Totem should reach the inventory.
            ItemStack crafted = table.quickMoveStack(p, 0);
            c.assertTrue(crafted.is(ThreeSuperpowers.COMBINED_TOTEM) && crafted.getCount() == 1,
                    "Taking the crafting result gives exactly one Combined Totem");
            // The grid still holds the last permutation {2, 1, 0} on the diagonal. Each slot must
            // drop from 2 to 1.
            for (int slot : new int[]{1, 5, 9})
                c.assertTrue(table.getSlot(slot).getItem().getCount() == 1,
                        "Crafting consumes exactly one of every totem");
            c.assertTrue(p.getInventory().countItem(ThreeSuperpowers.COMBINED_TOTEM) == 1,
                    "One Combined Totem reaches the player's inventory");

            // subset runs from 1 to 6 as a bitmask over the three totems, skipping 0 (empty grid)
            // and 7 (all three). Bit i places ingredients[i] in slot i + 1, so subset 5 (binary
            // 101) puts Mind in slot 1 and Time in slot 3 with no Sky.
            for (int subset = 1; subset < 7; subset++) {
                for (net.minecraft.world.inventory.Slot slot : table.getInputGridSlots()) slot.set(ItemStack.EMPTY);
                for (int i = 0; i < 3; i++) if ((subset & (1 << i)) != 0) table.getSlot(i + 1).set(new ItemStack(ingredients[i]));
                c.assertTrue(table.getSlot(0).getItem().isEmpty(),
                        "Missing any one of the three totems must prevent crafting");
            }
            // Fills the top row with Mind, Mind and Time: three totems in count, but with Sky
            // absent.
            for (net.minecraft.world.inventory.Slot slot : table.getInputGridSlots()) slot.set(ItemStack.EMPTY);
            table.getSlot(1).set(new ItemStack(ThreeSuperpowers.MIND_TOTEM));
            table.getSlot(2).set(new ItemStack(ThreeSuperpowers.MIND_TOTEM));
            table.getSlot(3).set(new ItemStack(ThreeSuperpowers.TIME_TOTEM));
            c.assertTrue(table.getSlot(0).getItem().isEmpty(),
                    "Duplicate totems cannot replace the missing Flight Totem");
            // Swapping slot 2 to Sky completes the set, and adding dirt in slot 4, left of centre,
            // makes sure an extra unrelated item still blocks the match.
            table.getSlot(2).set(new ItemStack(ThreeSuperpowers.SKY_TOTEM));
            table.getSlot(4).set(new ItemStack(Items.DIRT));
            c.assertTrue(table.getSlot(0).getItem().isEmpty(),
                    "Unrelated extra ingredients must not match the recipe");
        } finally {
            remove(p);
        }
        c.succeed();
    }

    /**
     * Checks the negative cases. No single totem is a reagent or brews anything, the Combined
     * Totem brews only from Awkward, and a real stand leaves invalid input untouched.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void individualTotemsAndWrongBasesCannotBrew(net.minecraft.gametest.framework.GameTestHelper c) {
        // The bases include the mod's own MIND_ESSENCE and SKY_ESSENCE potions next to vanilla
        // ones, so old essence recipes are covered too.
        List<Holder<net.minecraft.world.item.alchemy.Potion>> bases = List.of(
                Potions.WATER, Potions.AWKWARD, Potions.MUNDANE, Potions.THICK,
                ThreeSuperpowers.MIND_ESSENCE, ThreeSuperpowers.SKY_ESSENCE);
        for (Item item : new Item[]{ThreeSuperpowers.MIND_TOTEM, ThreeSuperpowers.SKY_TOTEM,
                ThreeSuperpowers.TIME_TOTEM}) {
            ItemStack ingredient = new ItemStack(item);
            c.assertFalse(c.getLevel().recipeAccess().propertySet(RecipePropertySet.BREWING_REAGENTS).test(ingredient),
                    "Individual totems must not be brewing ingredients");
            for (Holder<net.minecraft.world.item.alchemy.Potion> base : bases) {
                ItemStack bottle = PotionContents.createItemStack(Items.POTION, base);
                c.assertFalse(brews(c, bottle, ingredient),
                        "Individual totems cannot brew any base, including legacy essences");
            }
        }

        ItemStack combined = new ItemStack(ThreeSuperpowers.COMBINED_TOTEM);
        // Every listed base except Awkward must fail with the Combined Totem, which pins the
        // recipe to a single input potion.
        for (Holder<net.minecraft.world.item.alchemy.Potion> base : bases)
            if (base != Potions.AWKWARD)
                c.assertFalse(brews(c, PotionContents.createItemStack(Items.POTION, base), combined),
                        "Only an Awkward Potion can use the Combined Totem");

        BlockPos pos = c.absolutePos(new BlockPos(3, 2, 3));
        c.getLevel().setBlockAndUpdate(pos, Blocks.BREWING_STAND.defaultBlockState());
        BrewingStandBlockEntity stand = (BrewingStandBlockEntity) c.getLevel().getBlockEntity(pos);
        // One bottle of the old essence and one Awkward bottle share the stand with a lone Time
        // totem and fuel. This tests both recipe families in one brewing run.
        stand.setItem(0, PotionContents.createItemStack(Items.POTION, ThreeSuperpowers.SKY_ESSENCE));
        stand.setItem(1, PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
        stand.setItem(3, new ItemStack(ThreeSuperpowers.TIME_TOTEM));
        stand.setItem(4, new ItemStack(Items.BLAZE_POWDER));
        for (int tick = 0; tick < 402 + 400; tick++)
            BrewingStandBlockEntity.serverTick(c.getLevel(), pos, c.getLevel().getBlockState(pos), stand);
        c.assertTrue(potion(stand.getItem(0)) == ThreeSuperpowers.SKY_ESSENCE,
                "Time Slow Totem alone cannot finish the old recipe");
        c.assertTrue(potion(stand.getItem(1)) == Potions.AWKWARD,
                "Time Slow Totem alone cannot brew the new potion");
        // After 802 ticks the ingredient count must still be one, showing that no brewing cycle
        // started and used it.
        c.assertTrue(stand.getItem(3).getCount() == 1, "Invalid ingredient is not consumed");
        c.succeed();
    }

    /**
     * Moves a chest holding seven diamonds with HeldStructure, first to a blocked spot and then to
     * a clear one, and checks that the items appear exactly once.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void moveChestWithoutLossOrDuplication(net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        try {
            BlockPos source = c.absolutePos(new BlockPos(3, 2, 3));
            BlockPos target = c.absolutePos(new BlockPos(5, 2, 3));
            c.getLevel().setBlockAndUpdate(source, Blocks.CHEST.defaultBlockState());
            ChestBlockEntity chest = (ChestBlockEntity) c.getLevel().getBlockEntity(source);
            chest.setItem(0, new ItemStack(Items.DIAMOND, 7));
            // capture(player, from, to) selects a box from two corners, and here both corners are
            // the same block. The test expects a non-null result for a chest and expects the
            // source block to stay in place while the move is only previewed.
            HeldStructure move = HeldStructure.capture(p, source, source);
            c.assertTrue(move != null, "Chest must be movable");
            c.assertTrue(c.getLevel().getBlockState(source).is(Blocks.CHEST), "Preview must preserve the source");

            // destination is a plain field on the held structure. The test sets it directly
            // instead of aiming with the player.
            move.destination = target;
            c.getLevel().setBlockAndUpdate(target, Blocks.STONE.defaultBlockState());
            // A stone block at the destination must make commit return false and leave the chest's
            // contents as they were.
            c.assertFalse(move.commit(p), "Occupied destination must be rejected");
            c.assertTrue(chest.getItem(0).getCount() == 7, "Rejected move preserves inventory");

            // Clearing the target to air lets the same held structure commit. The rejected attempt
            // above must not have spent or broken it.
            c.getLevel().setBlockAndUpdate(target, Blocks.AIR.defaultBlockState());
            c.assertTrue(move.commit(p), "Clear destination must accept move");
            c.assertTrue(c.getLevel().getBlockState(source).isAir(), "Source removed after successful move");
            ChestBlockEntity result = (ChestBlockEntity) c.getLevel().getBlockEntity(target);
            c.assertTrue(result != null && result.getItem(0).is(Items.DIAMOND) && result.getItem(0).getCount() == 7,
                    "All seven diamonds survive exactly once");
            // displays holds the preview entities, and a successful commit must empty it.
            c.assertTrue(move.displays.isEmpty(), "Preview entities cleaned up");
        } finally {
            remove(p);
        }
        c.succeed();
    }

    /**
     * After capture, the source is swapped for a different block. Commit must then refuse, so a
     * move cannot overwrite or duplicate something placed after the preview.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void changedSourceAndVolumeAreRejected(net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        try {
            BlockPos source = c.absolutePos(new BlockPos(3, 2, 3));
            c.getLevel().setBlockAndUpdate(source, Blocks.STONE.defaultBlockState());
            HeldStructure move = HeldStructure.capture(p, source, source);
            c.getLevel().setBlockAndUpdate(source, Blocks.DIAMOND_BLOCK.defaultBlockState());
            move.destination = c.absolutePos(new BlockPos(5, 2, 3));
            c.assertFalse(move.commit(p), "Changed source must be rejected");
            // discard drops the held move. The diamond block must survive it, so discarding a
            // rejected move does not touch the live world.
            move.discard();
            c.assertTrue(c.getLevel().getBlockState(source).is(Blocks.DIAMOND_BLOCK), "New block must survive rejection");
            // Corners offset by (8, 8, 8) span a 9 by 9 by 9 selection, 729 blocks, which capture
            // must refuse by returning null.
            c.assertTrue(HeldStructure.capture(p, source, source.offset(8, 8, 8)) == null, "Oversized selection must be rejected");
            // movable is checked on its own with a bedrock state, apart from capture.
            c.assertFalse(HeldStructure.movable(Blocks.BEDROCK.defaultBlockState(), c.getLevel(), source), "Bedrock must be protected");
        } finally {
            remove(p);
        }
        c.succeed();
    }

    /**
     * Starts flight and the time power together, checks that their hunger cost drains food, then
     * drops food to a low level and expects one PowerManager.tick to shut everything off safely.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void hungerAndFlightCleanup(net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        try {
            ((PlayerPower) p).powers$setAwakened(true);
            // state(p) returns the manager's per-player State. Writes to it, such as slowing =
            // true below, change what exhaustion and tick see.
            PowerManager.State s = PowerManager.state(p);
            PowerManager.startFlight(p, s);
            c.assertTrue(p.getAbilities().flying && p.getAbilities().mayfly, "Survival flight must work");
            // Turning slowing on while flying is active makes two powers run at once. Their
            // combined per-tick exhaustion must exceed 0.08.
            s.slowing = true;
            c.assertTrue(PowerManager.exhaustion(s) > 0.08f, "Simultaneous powers have additive hunger costs");

            // Zero saturation makes exhaustion eat straight into the food level instead of into a
            // saturation buffer first.
            p.getFoodData().setFoodLevel(20);
            p.getFoodData().setSaturation(0.0f);
            // With more than 0.08 exhaustion per loop, 100 loops add over 8.0. FoodData.tick takes
            // off a food point for every 4.0, so food should fall at least two points below 20.
            for (int i = 0; i < 100; i++) {
                p.causeFoodExhaustion(PowerManager.exhaustion(s));
                p.getFoodData().tick(p);
            }
            c.assertTrue(p.getFoodData().getFoodLevel() < 20, "Using powers drains actual hunger");

            // A food level of 2 has to count as low hunger. One server tick must then end all
            // powers, take away Survival flight and apply Slow Falling, so the player does not
            // drop at full speed.
            p.getFoodData().setFoodLevel(2);
            PowerManager.tick(p.level().getServer());
            c.assertFalse(s.active(), "Low hunger switches powers off");
            c.assertFalse(p.getAbilities().mayfly, "Survival flight permission restored");
            c.assertTrue(p.hasEffect(MobEffects.SLOW_FALLING), "Emergency landing protection applied");
        } finally {
            remove(p);
        }
        c.succeed();
    }

    /**
     * Tests FlightControl.applyClientTick on a bare Abilities object, with no server. The client
     * must only boost or fly while the server's mayfly grant is present.
     */
    @GameTest(maxTicks = 200, skyAccess = true)
    public void lateFlightFlagCannotRestoreRevokedPermission(net.minecraft.gametest.framework.GameTestHelper c) {
        var abilities = new Abilities();
        abilities.mayfly = true;
        abilities.flying = true;
        // With mayfly and flying set and both flags true, the flying speed must become 0.36.
        FlightControl.applyClientTick(abilities, true, true);
        c.assertTrue(abilities.getFlyingSpeed() == 0.36f,
                "Boost works while the server permits flight");

        // Simulates the server revoking flight, resetting the speed to the vanilla default of
        // 0.05. Ten more ticks with both flags still true must change none of mayfly, flying or
        // speed.
        abilities.mayfly = false;
        abilities.flying = false;
        abilities.setFlyingSpeed(0.05f);
        for (int i = 0; i < 10; i++) FlightControl.applyClientTick(abilities, true, true);
        c.assertFalse(abilities.mayfly,
                "Late active flag must not re-grant double-jump flight");
        c.assertFalse(abilities.flying,
                "Late active flag must not restart flight");
        c.assertTrue(abilities.getFlyingSpeed() == 0.05f,
                "Revoked flight keeps the normal movement speed");

        // Even a tick with the second flag false, and one with the first true but the third false,
        // must not set mayfly on its own.
        FlightControl.applyClientTick(abilities, false, true);
        c.assertFalse(abilities.mayfly, "Power off must leave Survival flight disabled");
        FlightControl.applyClientTick(abilities, true, false);
        c.assertFalse(abilities.mayfly, "The client must wait for the server's flight grant");

        // Only once mayfly is set, as if granted by the server, does a tick with the first flag
        // true turn flying on.
        abilities.mayfly = true;
        FlightControl.applyClientTick(abilities, true, false);
        c.assertTrue(abilities.flying, "Normal power activation works once granted");
        c.succeed();
    }

    /**
     * A flight power started in Creative must not leave Survival with flight permission after the
     * mode switch, the manager tick and stopFlight.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void changingGameModeCannotLeaveFreeSurvivalFlight(net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        try {
            // Starting flight while in Creative means the flight is begun while Creative already
            // grants mayfly.
            p.setGameMode(GameType.CREATIVE);
            PowerManager.State s = PowerManager.state(p);
            PowerManager.startFlight(p, s);
            p.setGameMode(GameType.SURVIVAL);
            // The manager tick after switching back to Survival comes before stopFlight. Both
            // mayfly and flying must end false.
            PowerManager.tick(p.level().getServer());
            PowerManager.stopFlight(p, s);
            c.assertFalse(p.getAbilities().mayfly,
                    "Creative permissions must not survive a return to Survival");
            c.assertFalse(p.getAbilities().flying,
                    "Survival player must land after disabling the power");
        } finally {
            remove(p);
        }
        c.succeed();
    }

    /**
     * The reverse case: Creative's own flight must survive a power start and stop, while the speed
     * boost must still be cleared.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void ordinaryCreativeFlightStillWorks(net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        try {
            p.setGameMode(GameType.CREATIVE);
            p.getAbilities().flying = true;
            PowerManager.State s = PowerManager.state(p);
            PowerManager.startFlight(p, s);
            PowerManager.stopFlight(p, s);
            // A client tick with the second flag false runs on the server player's own Abilities,
            // and the speed must come back to 0.05 there too.
            FlightControl.applyClientTick(p.getAbilities(), false, true);
            c.assertTrue(p.getAbilities().mayfly && p.getAbilities().flying,
                    "Creative's normal flight is preserved");
            c.assertTrue(p.getAbilities().getFlyingSpeed() == 0.05f,
                    "Power boost is removed in Creative too");
        } finally {
            remove(p);
        }
        c.succeed();
    }

    /**
     * For Survival and then Creative, toggles flight four times through action and checks that the
     * client mirror and a forged abilities packet both respect the off state.
     */
    @GameTest(maxTicks = 200, skyAccess = true)
    public void flightOffRejectsDoubleJumpInBothGameModes(net.minecraft.gametest.framework.GameTestHelper c) {
        // A fresh player is made for each game mode and removed in the inner finally, so the
        // second mode starts from clean state.
        for (GameType mode : new GameType[]{GameType.SURVIVAL, GameType.CREATIVE}) {
            ServerPlayer p = player(c);
            try {
                p.setGameMode(mode);
                ((PlayerPower) p).powers$setAwakened(true);
                PowerManager.State s = PowerManager.state(p);
                var local = new Abilities();
                // ClientState holds the client-side controller's memory between calls. receive
                // takes the server's power flag and abilities snapshot, and tick applies them to
                // the local Abilities.
                var controller = new FlightControl.ClientState();

                for (int cycle = 0; cycle < 4; cycle++) {
                    // action(p, 1) toggles flight. The first call in each cycle must turn it on
                    // and the second off, each made after lowering s.lastAction by 4 so the calls
                    // are spaced from the previous one.
                    s.lastAction -= 4;
                    PowerManager.action(p, 1);
                    c.assertTrue(s.flying && p.getAbilities().flying,
                            "G enables the power in " + mode);

                    var a = p.getAbilities();
                    // Feeds the client mirror the server state right after enabling, then ticks
                    // with the boost input held, which must give flight at 0.36 speed.
                    controller.receive(local, s.flying, a.mayfly, a.flying, a.getFlyingSpeed());
                    controller.tick(local, true);
                    c.assertTrue(local.flying && local.getFlyingSpeed() == 0.36f,
                            "Active client can fly and boost in " + mode);

                    s.lastAction -= 4;
                    PowerManager.action(p, 1);
                    c.assertFalse(s.flying || p.getAbilities().flying,
                            "G disables flight in " + mode);

                    // The local abilities are copied from the server before the client runs tick
                    // and receive. This models the abilities update arriving ahead of the power
                    // flag, and ten more ticks must still leave local flight off.
                    local.mayfly = a.mayfly;
                    local.flying = a.flying;
                    local.setFlyingSpeed(a.getFlyingSpeed());
                    controller.tick(local, true);
                    controller.receive(local, s.flying, a.mayfly, a.flying, a.getFlyingSpeed());
                    for (int frame = 0; frame < 10; frame++) controller.tick(local, true);
                    c.assertFalse(local.flying,
                            "Stopped flight stays stopped even while render metadata is delayed in " + mode);
                    c.assertTrue(local.getFlyingSpeed() == 0.05f,
                            "Stopping clears the boost in " + mode);
                    // allowVanillaFlightToggle(true, false) must be false, so an awakened player
                    // outside Spectator cannot use the vanilla double-jump toggle.
                    c.assertFalse(FlightControl.allowVanillaFlightToggle(true, false),
                            "Awakened players use G, not double jump");

                    // Sends a client-style abilities packet asking for flight through the real
                    // packet handler. The server must keep flying false while the power is off.
                    Abilities request = new Abilities();
                    request.flying = true;
                    p.connection.handlePlayerAbilities(new ServerboundPlayerAbilitiesPacket(request));
                    c.assertFalse(p.getAbilities().flying,
                            "A double-jump abilities packet cannot bypass the disabled power in " + mode);
                }
            } finally {
                remove(p);
            }
        }
        c.succeed();
    }

    /**
     * Checks that flight the mod does not control is left alone: an unawakened Creative player and
     * an awakened Spectator.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void spectatorAndUnawakenedFlightAreUnaffected(
            net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        try {
            // The player is not awakened yet, so the abilities packet must be honoured as in
            // vanilla Creative.
            p.setGameMode(GameType.CREATIVE);
            Abilities request = new Abilities();
            request.flying = true;
            p.connection.handlePlayerAbilities(new ServerboundPlayerAbilitiesPacket(request));
            c.assertTrue(p.getAbilities().flying,
                    "Unawakened Creative players retain ordinary flight");
            c.assertTrue(FlightControl.allowVanillaFlightToggle(false, false),
                    "Unawakened players keep the vanilla input");

            ((PlayerPower) p).powers$setAwakened(true);
            // After awakening, switching to Spectator and calling reconcileFlightRequest must keep
            // Spectator flight, and allowVanillaFlightToggle(true, true) must be true.
            p.setGameMode(GameType.SPECTATOR);
            PowerManager.reconcileFlightRequest(p);
            c.assertTrue(p.getAbilities().flying, "Spectator flight remains available");
            c.assertTrue(FlightControl.allowVanillaFlightToggle(true, true),
                    "Spectator flight lock remains available");
        } finally {
            remove(p);
        }
        c.succeed();
    }

    /**
     * Turns on the caster's time field and compares tick counters over a 25-tick window. The world
     * clock, the day clock, a pig and another player should each advance about 25 / 5 = 5 ticks,
     * while the caster keeps full speed.
     */
    @GameTest(maxTicks = 200, skyAccess = true)
    public void timeActuallySlowsWorldAndMobs(net.minecraft.gametest.framework.GameTestHelper c) {
        // Setup runs two ticks after the test starts, and the measurement in a second delayed
        // task.
        c.runAfterDelay(2L, () -> {
            ServerPlayer p = player(c);
            ((PlayerPower) p).powers$setAwakened(true);
            ServerPlayer other = player(c);
            var server = c.getLevel().getServer();
            net.minecraft.world.level.gamerules.GameRule<Boolean> advanceTime =
                    net.minecraft.world.level.gamerules.GameRules.ADVANCE_TIME;
            // The advance-time rule is forced on so the day clock can move. Its previous value is
            // kept and restored on both the failure and the finally paths.
            boolean oldAdvanceTime = server.getGlobalGameRules().get(advanceTime);
            server.getGlobalGameRules().set(advanceTime, true, server);
            // Takes a snapshot of the overworld day clock's total ticks, apart from the level's
            // game time, so both clocks can be checked.
            var clock = server.clockManager().getInstance(server.registryAccess()
                    .getOrThrow(net.minecraft.world.clock.WorldClocks.OVERWORLD));
            long dayTime = clock.totalTicks();
            PowerManager.state(p).slowing = true;
            // With no AI the pig's tickCount counts only entity ticks, which is what slowing
            // should reduce.
            Pig pig = c.spawn(EntityTypes.PIG, 3, 2, 3);
            pig.setNoAi(true);
            long worldTime = c.getLevel().getGameTime();
            int age = pig.tickCount;
            int playerAge = p.tickCount;
            int otherAge = other.tickCount;
            // The server tick count is the real-time reference: at least 20 server ticks must pass
            // in the 25-tick delay.
            int serverTicks = p.level().getServer().getTickCount();
            try {
                c.assertTrue(PowerManager.timeActive(c.getLevel()), "Time field active");
                c.assertTrue(PowerManager.immune(p), "Caster immune to their own time effect");
            } catch (RuntimeException e) {
                // A failed check here never reaches the finally block below, so it cleans up too.
                remove(p); remove(other);
                server.getGlobalGameRules().set(advanceTime, oldAdvanceTime, server);
                throw e;
            }
            // Bounds of 4 to 7 around the ideal 5 allow for ticks where the delayed task and the
            // slowed update do not line up exactly.
            c.runAfterDelay(25L, () -> {
                try {
                    int elapsed = pig.tickCount - age;
                    c.assertTrue(c.getLevel().getGameTime() - worldTime >= 4L
                                    && c.getLevel().getGameTime() - worldTime <= 7L,
                            "World block clock advances at one fifth speed");
                    c.assertTrue(clock.totalTicks() - dayTime >= 4L
                                    && clock.totalTicks() - dayTime <= 7L,
                            "Separate day/night timeline also advances at one fifth speed");
                    c.assertTrue(elapsed >= 4 && elapsed <= 7,
                            "Twenty-five server ticks should advance a slowed mob about five ticks, got " + elapsed);
                    c.assertTrue(p.level().getServer().getTickCount() - serverTicks >= 20,
                            "Time check spans at least twenty real server ticks");
                    // The caster's tickCount must rise at least 20, close to the real tick count,
                    // which proves the caster is immune to their own field.
                    c.assertTrue(p.tickCount - playerAge >= 20, "Caster should keep normal tick speed");
                    c.assertTrue(other.tickCount - otherAge >= 4 && other.tickCount - otherAge <= 7,
                            "Other players should tick at one fifth speed");
                } finally {
                    remove(p); remove(other);
                    server.getGlobalGameRules().set(advanceTime, oldAdvanceTime, server);
                }
                c.succeed();
            });
        });
    }

    /**
     * Aims the caster at a pig, grabs it with action 0, turns the view so one tick moves the pig,
     * then throws it with action 5.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void telekinesisGrabsMovesAndThrows(net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        Pig pig = null;
        try {
            ((PlayerPower) p).powers$setAwakened(true);
            // The caster stands at relative y 8 with yaw 0, which faces +Z in Minecraft, and pitch
            // 15, which looks slightly down. The pig is 4 blocks ahead along +Z: from an eye
            // height of 9.62, a 15-degree drop over 4 blocks is about 1.07, aiming near y 8.55
            // inside the pig's 0.9-block-tall box.
            Vec3 start = c.absoluteVec(new Vec3(3.5, 8.0, 1.5));
teleport(p, c.getLevel(), start.x, start.y, start.z, 0, 15);
            pig = c.spawn(EntityTypes.PIG, 3.5f, 8.0f, 5.5f);
            pig.setNoAi(true);
            PowerManager.action(p, 0);
            PowerManager.State s = PowerManager.state(p);
            c.assertTrue(s.target == pig, "Looking at creature and pressing grab must acquire it");
            // A grabbed target must have its gravity switched off.
            c.assertTrue(pig.isNoGravity(), "Held target floats");

            Vec3 before = pig.position();
            // Turning to yaw 60 and pitch -30 (looking up) before one manager tick must move the
            // pig more than 0.1 blocks, since distanceToSqr must exceed 0.01.
            p.setYRot(60.0f);
            p.setXRot(-30.0f);
            PowerManager.tick(p.level().getServer());
            c.assertTrue(pig.position().distanceToSqr(before) > 0.01,
                    "Target moves with the caster's gaze; before=" + before + ", after=" + pig.position()
                            + ", target=" + s.target + ", food=" + p.getFoodData().getFoodLevel()
                            + ", alive=" + p.isAlive());

            // The throw expects the target cleared, gravity back on, and a velocity above 2.0
            // blocks per tick.
            s.lastAction -= 4;
            PowerManager.action(p, 5);
            c.assertTrue(s.target == null && !pig.isNoGravity(), "Throw releases target and restores gravity");
            c.assertTrue(pig.getDeltaMovement().length() > 2.0, "Throw applies launch velocity");
        } finally {
            // pig stays null if the spawn threw, so the discard is guarded.
            if (pig != null) pig.discard();
            remove(p);
        }
        c.succeed();
    }

    /**
     * Same grab and move flow with a second player as the target, ending with a caster cleanup
     * that must restore the held player's gravity.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void telekinesisMovesAnotherPlayer(net.minecraft.gametest.framework.GameTestHelper c) {
        ServerPlayer p = player(c);
        ServerPlayer other = player(c);
        ((PlayerPower) p).powers$setAwakened(true);
// Both players stand at relative y 3, four blocks apart along Z, and the caster faces +Z with
// level pitch, so the gaze runs straight at the other player.
Vec3 a = c.absoluteVec(new Vec3(3.5, 3, 1.5));
Vec3 b = c.absoluteVec(new Vec3(3.5, 3, 5.5));
teleport(p, c.getLevel(), a.x, a.y, a.z, 0, 0);
teleport(other, c.getLevel(), b.x, b.y, b.z, 0, 0);
        // Selection runs one tick after both players are placed.
        c.runAfterDelay(1L, () -> {
            try {
                PowerManager.action(p, 0);
                PowerManager.State s = PowerManager.state(p);
                c.assertTrue(s.target == other, "Another player can be selected; target=" + s.target
                        + ", caster=" + p.position() + ", other=" + other.position());

                p.setYRot(60.0f); p.setXRot(-20.0f);
                Vec3 before = other.position();
                PowerManager.tick(p.level().getServer());
                c.assertTrue(other.position().distanceToSqr(before) > 0.01,
                        "Held player follows gaze using server-authoritative movement");
                // cleanup is called while the other player is still held. remove in the finally
                // block calls it again afterwards.
                PowerManager.cleanup(p);
                c.assertFalse(other.isNoGravity(), "Player gravity restored on caster disconnect");
            } finally {
                remove(p); remove(other);
            }
            c.succeed();
        });
    }

    /**
     * Compares each mod ore's placed features with vanilla Ancient Debris. They must use the same
     * feature class, cluster size and air-exposure discard chance, appear only in their own
     * dimension, and make about 80% as many placement attempts.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void oreRarityTracksAncientDebris(net.minecraft.gametest.framework.GameTestHelper c) {
        var placed = c.getLevel().registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        var biomes = c.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        // Index 0 is the large debris pass and index 1 the small one, matching pass 0 (kind +
        // "_ore") and pass 1 (kind + "_ore_small") below.
        net.minecraft.world.level.levelgen.placement.PlacedFeature[] debris = {
                placed.getValue(Identifier.parse("minecraft:ore_ancient_debris_large")),
                placed.getValue(Identifier.parse("minecraft:ore_debris_small"))
        };

        // The baseline adds both debris passes over 10,000 samples each, with seeds 700 and 701.
        int samples = 10_000;
        long baseline = 0;
        for (int pass = 0; pass < 2; pass++) {
            baseline += sampleInitialPlacements(c, debris[pass], samples, 700 + pass);
        }

        // Kind i is paired with dimensions[i], so Mind goes with the Overworld, Sky with the
        // Nether and Time with the End.
        String[] kinds = {"mind", "sky", "time"};
        String[] biomeIds = new String[3];
        var dimensions = List.of(net.minecraft.world.level.Level.OVERWORLD,
                net.minecraft.world.level.Level.NETHER, net.minecraft.world.level.Level.END);
        // Only the first biome from each dimension's biome source is taken as that dimension's
        // representative.
        for (int i = 0; i < 3; i++) {
            var level = c.getLevel().getServer().getLevel(dimensions.get(i));
            var holder = level.getChunkSource().getGenerator().getBiomeSource()
                    .possibleBiomes().iterator().next();
            biomeIds[i] = holder.unwrapKey().orElseThrow().identifier().toString();
        }

        for (int ore = 0; ore < kinds.length; ore++) {
            long attempts = 0;
            for (int pass = 0; pass < 2; pass++) {
                String id = kinds[ore] + "_ore" + (pass == 0 ? "" : "_small");
                var feature = placed.getValue(ThreeSuperpowers.id(id));
                c.assertTrue(feature != null, "Both world-generation passes must load: " + id);
                var vanilla = debris[pass].feature().value();
                var configured = feature.feature().value();
                // The classes of the configured feature values must match exactly. The casts to
                // AbstractOreFeature that follow rely on this check passing.
                c.assertTrue(configured.getClass() == vanilla.getClass(),
                        "Ore uses the actual Ancient Debris scattering algorithm");
                var config = (net.minecraft.world.level.levelgen.feature.AbstractOreFeature)
                        configured;
                var reference = (net.minecraft.world.level.levelgen.feature.AbstractOreFeature)
                        vanilla;
                c.assertTrue(config.size() == reference.size(),
                        "Ore clusters retain Ancient Debris's small sizes");
                c.assertTrue(config.discardChanceOnAirExposure()
                                == reference.discardChanceOnAirExposure(),
                        "Ore remains buried like Ancient Debris");
                // Each ore feature must be in the generation settings of its own dimension's biome
                // and absent from the other two. For example, mind_ore must be present in the
                // Overworld biome and absent from the Nether and End ones.
                for (int biome = 0; biome < biomeIds.length; biome++) {
                    boolean allowed = biomes.getValue(Identifier.parse(biomeIds[biome]))
                            .getGenerationSettings().hasFeature(feature);
                    c.assertTrue(allowed == (biome == ore),
                            "Ore appears only in its assigned dimension: " + id);
                }
                // Seeds are 1,200 + ore * 10 + pass, so Time's small pass uses 1221. Every
                // sampling uses its own fixed seed, so results repeat from run to run.
                attempts += sampleInitialPlacements(c, feature, samples,
                        1_200 + ore * 10 + pass);
            }

            // The summed attempts of both passes are divided by the debris baseline. With a
            // baseline of 20,000, attempts must land strictly between 15,400 and 16,600.
            double ratio = (double) attempts / baseline;
            c.assertTrue(ratio > 0.77 && ratio < 0.83,
                    "Generation attempts should be about 20% below Ancient Debris, got "
                            + ratio + " for " + kinds[ore]);
            ThreeSuperpowers.LOG.info(
                    "Ore rarity check: {} retained {} / {} Ancient Debris generation attempts (ratio {})",
                    kinds[ore], attempts, baseline, ratio);
        }
        c.succeed();
    }

    /**
     * Estimates how many placement attempts a feature makes by sampling only its first placement
     * modifier. A CountPlacement adds a random draw from its count provider, and any other first
     * modifier adds 1.
     */
    private long sampleInitialPlacements(net.minecraft.gametest.framework.GameTestHelper c,
                                         net.minecraft.world.level.levelgen.placement.PlacedFeature feature,
                                         int samples, long seed) {
        var random = net.minecraft.util.RandomSource.create(seed);
        long count = 0;
        // A fixed-seed RandomSource makes the sum repeatable. getFirst throws if the feature has
        // no placement modifiers.
        for (int i = 0; i < samples; i++) {
            var first = feature.placement().getFirst();
            count += first instanceof net.minecraft.world.level.levelgen.placement.CountPlacement cp
                    ? cp.count().sample(random) : 1;
        }
        return count;
    }

    /**
     * Checks that registration loaded: the six placed features, the mining tags on the four ore
     * blocks, and the four totem recipes.
     */
    @GameTest(maxTicks = 100, skyAccess = true)
    public void oreAndRecipesLoaded(net.minecraft.gametest.framework.GameTestHelper c) {
        // Each ore kind needs both its normal and _small placed feature, the same pairs the rarity
        // test samples.
        for (String id : new String[]{"mind_ore", "mind_ore_small", "sky_ore", "sky_ore_small", "time_ore", "time_ore_small"})
            c.assertTrue(c.getLevel().registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
                    .containsKey(ThreeSuperpowers.id(id)), "World generation loaded: " + id);
        for (Block block : new Block[]{
                ThreeSuperpowers.MIND_ORE, ThreeSuperpowers.DEEP_MIND_ORE,
                ThreeSuperpowers.SKY_ORE, ThreeSuperpowers.TIME_ORE
        }) {
            c.assertTrue(block.defaultBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE),
                    "Pickaxe tag present");
            c.assertTrue(block.defaultBlockState().is(BlockTags.NEEDS_DIAMOND_TOOL),
                    "Diamond tier tag present");
        }
        // Recipes are looked up by key alone. This checks that they exist, not what they produce.
        for (String id : new String[]{
                "telekinesis_totem", "flight_totem", "time_totem", "combined_totem"})
            c.assertTrue(c.getLevel().recipeAccess().byKey(ResourceKey.create(
                    Registries.RECIPE, ThreeSuperpowers.id(id))).isPresent(), "Totem recipe loaded");
        c.succeed();
    }
}
