/*
 * Checks through a running test host that the mod's items, ores and data fit together: the
 * creative tab order, the ores each dimension's biomes receive, how ores mine, which crafts and
 * brews succeed, and what drinking the resulting potion changes. Each test feeds command strings
 * to run or press, then reads the returned output text or the player's inventory and state. Most
 * expectations are exact strings, so a change in item order, ids or formatting fails them.
 */
package dev.mirza.superpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Items, ores and the data that makes them obtainable: tab, world generation, mining, crafting, brewing, drinking. */
class WorldDataTest extends HostTest {
    @Test
    void creativeTabListsTheElevenItemsThenTheTrinityPotion() {
        // The tab lists its display items in insertion order, each with count 1. The Trinity
        // potion appears as a vanilla potion with the mod's potion id in brackets, so reordering
        // the tab builder or renaming an id breaks this string.
        assertEquals("[1 three_superpowers:mind_crystal, 1 three_superpowers:sky_crystal, 1 three_superpowers:time_crystal, "
                + "1 three_superpowers:telekinesis_totem, 1 three_superpowers:flight_totem, 1 three_superpowers:time_totem, "
                + "1 three_superpowers:combined_totem, 1 three_superpowers:mind_ore, 1 three_superpowers:deepslate_mind_ore, "
                + "1 three_superpowers:sky_ore, 1 three_superpowers:time_ore, 1 minecraft:potion[three_superpowers:three_superpowers]]",
                BuiltInRegistries.CREATIVE_MODE_TAB.getValue(ThreeSuperpowers.id("powers")).getDisplayItems().toString());
    }

    @Test
    void eachDimensionGetsItsOwnOresFromShippedData() {
        var res = host.server.resources;
        // Each biome stands for one dimension: plains for the Overworld, nether_wastes for the
        // Nether and the_end for the End. Each biome gets a regular and a small placed feature.
        assertEquals("[three_superpowers:mind_ore, three_superpowers:mind_ore_small]", res.biomeFeatures.get(Identifier.parse("plains")).toString());
        assertEquals("[three_superpowers:sky_ore, three_superpowers:sky_ore_small]", res.biomeFeatures.get(Identifier.parse("nether_wastes")).toString());
        assertEquals("[three_superpowers:time_ore, three_superpowers:time_ore_small]", res.biomeFeatures.get(Identifier.parse("the_end")).toString());
        // The small mind vein places both the stone and the deepslate variant, while time_ore
        // lists a single block.
        assertEquals(List.of(ThreeSuperpowers.MIND_ORE, ThreeSuperpowers.DEEP_MIND_ORE), res.placed.get(ThreeSuperpowers.id("mind_ore_small")).ores());
        assertEquals(List.of(ThreeSuperpowers.TIME_ORE), res.placed.get(ThreeSuperpowers.id("time_ore")).ores());
    }

    @Test
    void oresNeedADiamondPickaxeAndDropTheirCrystalWithExperience() {
        BlockState ore = ThreeSuperpowers.SKY_ORE.defaultBlockState();
        // Hardness 5, blast resistance 8 and light level 3 are read from the sky ore's default
        // state.
        assertEquals(5, ore.getDestroySpeed(null, null));
        assertEquals(8, ore.getExplosionResistance());
        assertEquals(3, ore.getLightEmission());
        // Each row gives the block id, the crystal it drops and its lowest experience. The dropped
        // experience must lie between that value and four more, for example 7 to 11 for mind ore.
        String[][] ores = {{"mind_ore", "mind_crystal", "7"}, {"deepslate_mind_ore", "mind_crystal", "7"}, {"sky_ore", "sky_crystal", "9"},
                {"time_ore", "time_crystal", "10"}};
        for (String[] o : ores) {
            String out = run("/setblock 3 0 3 three_superpowers:" + o[0], "mine 3 0 3 minecraft:diamond_pickaxe");
            assertTrue(out.contains("drops [1 three_superpowers:" + o[1] + "]"), out);
            // Because the leading .* is greedy and (?s) lets it span lines, this keeps the digits
            // before the last ", N xp" in the output, so "..., 9 xp" gives 9. If there is no
            // match, the whole text reaches parseInt and throws.
            int xp = Integer.parseInt(out.replaceAll("(?s).*, (\\d+) xp.*", "$1"));
            assertTrue(xp >= Integer.parseInt(o[2]) && xp <= Integer.parseInt(o[2]) + 4, out);
            // An iron pickaxe is below the required tier, so the same ore yields no drop and no
            // experience.
            assertTrue(run("/setblock 3 0 3 three_superpowers:" + o[0], "mine 3 0 3 minecraft:iron_pickaxe").contains("drops [], 0 xp"));
        }
    }

    @Test
    void totemsCraftFromCrystalsAndTheCombinedTotemNeedsExactlyOneOfEach() {
        run("/3powers kit", "/give @s minecraft:dirt 1");
        String mind = "three_superpowers:telekinesis_totem", sky = "three_superpowers:flight_totem", time = "three_superpowers:time_totem";
        // A repeated mind totem in place of the sky totem fails, and so do all three totems plus a
        // dirt. The recipe wants exactly one of each totem and nothing else.
        assertTrue(run("craft " + mind + " " + mind + " " + time).contains("Nothing crafts"));
        assertTrue(run("craft " + mind + " " + sky + " " + time + " minecraft:dirt").contains("Nothing crafts"));
        // "-" leaves a grid slot empty. The totems still craft from scattered slots, so the
        // position of the ingredients does not matter.
        assertTrue(run("craft - " + time + " - - " + sky + " - " + mind).contains("Crafted 1 three_superpowers:combined_totem"));
        assertEquals(0, player().getInventory().countItem(ThreeSuperpowers.SKY_TOTEM));
        // The kit held one of each totem. The craft used up the only sky totem and added a
        // combined totem to the kit's one, which gives 0 and 2.
        assertEquals(2, player().getInventory().countItem(ThreeSuperpowers.COMBINED_TOTEM));
        String crystal = " three_superpowers:sky_crystal";
        assertTrue(run("craft" + crystal.repeat(4)).contains("Crafted 1 three_superpowers:flight_totem"));
        // After a four-crystal craft 12 remain, so the kit gave 16 sky crystals.
        assertEquals(12, player().getInventory().countItem(ThreeSuperpowers.SKY_CRYSTAL));
    }

    @Test
    void onlyAnAwkwardPotionWithTheCombinedTotemBrewsTheTrinityPotion() {
        run("/3powers kit");
        // Slots: 3..6 the four totems, 11 the Awkward Potion, 12 the Trinity potion.
        assertTrue(run("brew 11 3", "brew 11 5").contains("Nothing brews from 1 minecraft:potion[minecraft:awkward] and 1 three_superpowers:time_totem"));
        // The Trinity potion in slot 12 is not a valid base, even with the combined totem from
        // slot 6.
        assertTrue(run("brew 12 6").contains("Nothing brews"));
        // Only the Awkward Potion together with slot 6's combined totem brews, and the brew
        // consumes the totem, which the next line checks.
        assertTrue(run("brew 11 6").contains("Brewed 1 minecraft:potion[three_superpowers:three_superpowers]"));
        assertEquals(0, player().getInventory().countItem(ThreeSuperpowers.COMBINED_TOTEM));
    }

    @Test
    void drinkingTrinityAwakensAndTheFlagSurvivesQuitJoinAndRespawn() {
        // Before drinking, the flight key shows the asleep message. This is the baseline that the
        // last line checks against.
        assertTrue(press("flight", 10).contains("[Player action bar] Your powers are still asleep."));
        run("/3powers kit");
        String out = run("use 12");
        // Using slot 12 drinks the Trinity potion. The awaken sound and message play, an empty
        // bottle stays in the slot, and totem particles appear.
        assertTrue(out.contains("[sound] three_superpowers:awaken") && out.contains("Your powers awaken"), out);
        assertTrue(out.contains("slot 12 now holds 1 minecraft:glass_bottle"), out);
        assertTrue(player().level().particles.get("totem_of_undying") > 0);
        // Quitting and joining again must keep both the awakened flag and the bottle in slot 12.
        run("quit", "join");
        assertTrue(awakened(player()));
        assertEquals("1 minecraft:glass_bottle", player().getInventory().getItem(12).toString());
        // Killing and respawning replaces the player object, and the flag must carry over to the
        // new one. The extra tick runs before the client-side count of 1 is read.
        run("/kill", "respawn", "tick");
        assertTrue(awakened(player()) && player().isAlive());
        assertEquals(1, flags(host.client.player));
        assertFalse(press("flight", 10).contains("asleep"));
    }
}
