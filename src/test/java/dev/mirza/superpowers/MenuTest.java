/*
 * Covers the client's power controls: the mod's key category, resetting invalid codes, a tap that
 * uses the selected power and a hold that opens the wheel, moving and choosing on the wheel, and
 * the HUD draw commands. Each test starts awakened with flight chosen and a HUD that is not quiet.
 * HostTest binds the menu key to code 21.
 */
package dev.mirza.superpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import dev.mirza.superpowers.client.PowerMenu;
import dev.mirza.superpowers.client.PowerMenuScreen;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Power keys, the menu key's tap and hold, the wheel and the HUD. */
class MenuTest extends HostTest {
    /**
     * PowerMenu's fields are static, so they keep their values between tests in the same JVM. They
     * are reset here to a known state: HUD not quiet and flight selected.
     */
    @BeforeEach
    void awakenWithAQuietFreeMenu() {
        run("tick 22", "move 0 0", "/3powers awaken", "tick");
        PowerMenu.quiet = false;
        PowerMenu.choose(1);
    }

    private String frame() {
        // The client's draw commands for one frame, one per line, so a test can search them as
        // text.
        return String.join("\n", host.client.frame());
    }

    private String open() {
        return run("press 21", "tick 5");
    }

    @Test
    void keysSitInTheModCategoryAndInvalidCodesAreReset() {
        String keys = run("keys");
        // Only the text after the mod's category heading is searched, so vanilla keys with similar
        // names cannot match.
        String ours = keys.substring(keys.indexOf("3 superpowers:"));
        assertTrue(ours.contains("key.three_superpowers.menu (Power Menu (tap to use, hold to choose)) = R"), ours);
        for (String name : new String[]{"grab", "flight", "time", "select", "structure", "throw", "farther", "nearer", "cancel"})
            assertTrue(ours.contains("key.three_superpowers." + name + " ("), name);
        // Code 600 is not accepted. After a tick, grab falls back to unbound and menu falls back
        // to R.
        run("bind grab 600", "bind menu 600", "tick");
        assertTrue(run("keys").contains("key.three_superpowers.grab (Telekinesis: Grab / Release) = Not Bound"));
        assertTrue(run("keys").contains("key.three_superpowers.menu (Power Menu (tap to use, hold to choose)) = R"));
    }

    @Test
    void tapUsesTheSelectedPowerAndHoldOpensTheWheel() {
        // Pressing for two ticks and releasing uses the selected power, here flight, and the HUD
        // shows its name in flight's colour.
        assertTrue(run("press 21", "tick 2", "release 21", "tick").contains("You take flight."));
        assertTrue(frame().contains("text \"Flight\" centred at 240,204 #ff87bfcb"));
        assertTrue(frame().contains("text \"Tap R to use, hold to choose\""));
        open();
        assertTrue(host.client.gui.screen() instanceof PowerMenuScreen);
        assertTrue(frame().contains("text \"Superpowers\"") && frame().contains("text \"Active\""));
        // Releasing the held key closes the wheel and chooses the highlighted power without using
        // it; flight is still on from the earlier tap.
        run("release 21");
        assertNull(host.client.gui.screen());
        assertTrue(PowerManager.isFlying(player()), "releasing the key chooses without using");
        run("bind flight 10");
        // While the wheel is open, the flight key prints nothing, and it still prints nothing
        // after the screen is closed with 41.
        assertTrue(open().isEmpty() && run("press 10", "tick", "release 10", "press 41", "tick 4").isEmpty(),
                "a power key does nothing under a screen, nor once it closes");
    }

    @Test
    void wheelMovesWithArrowsAndMouseAndChoosesWithEnterClickOrRelease() throws Exception {
        open();
        // Two presses of 80 move the highlight from Flight past the first cell and wrap round to
        // Time Slow.
        run("press 80", "press 80");
        assertTrue(frame().contains("text \"Time Slow\""), "left from flight wraps past the first cell");
        // Choosing on the wheel and ticking also uses the power, and the selection becomes index
        // 2.
        assertTrue(run("press 82", "press 40", "tick").contains("Time slows around you."));
        assertEquals(2, PowerMenu.selected);
        open();
        // This sequence closes the wheel and keeps selection 2. It also turns the quiet HUD on and
        // writes quietHud=true to superpowers-controls.properties in the config directory.
        run("press 11", "press 41");
        assertNull(host.client.gui.screen());
        assertEquals(2, PowerMenu.selected, "Escape closes without choosing");
        assertTrue(PowerMenu.quiet && Files.readString(FabricLoader.getInstance().getConfigDir()
                .resolve("superpowers-controls.properties")).contains("quietHud=true"));
        open();
        // A left click at 240,89 picks the flight cell, index 1, and uses it.
        assertTrue(run("move 240 89", "click 0", "tick").contains("You take flight."));
        assertEquals(1, PowerMenu.selected);
        // The cursor is moved off the wheel and the player looks down, so the select power aims at
        // the block below, 0,-1,1.
        run("move 0 0", "look 0 60");
        PowerMenu.choose(0);
        open();
        // A right click, button 1, prints nothing.
        assertTrue(frame().contains("text \"Select\"") && run("click 1").isEmpty(), "only the left button chooses");
        // A left click at 170,150 chooses Select and uses it, setting the first corner where the
        // player is looking.
        assertTrue(run("move 170 150", "click 0", "tick").contains("First corner: 0, -1, 1"));
        open();
        // Scrolling while the wheel is open sets the telekinesis distance, here to 7.0.
        run("scroll 1", "tick");
        assertEquals(7.0, PowerManager.state(player()).distance);
    }

    @Test
    void hudShowsTheSelectedPowerItsBannerAndTheActiveStrip() {
        // Without any active power, the HUD draws a dark backdrop with the selected power's totem
        // inside it.
        assertTrue(frame().contains("fill 339,245 to 360,266 #900f1218"));
        assertTrue(frame().contains("item three_superpowers:flight_totem at 342,248") && frame().contains("#ff68717b"));
        press("flight", 10);
        press("time", 11);
        assertTrue(frame().contains("fill 340,264 to 359,265 #ff87bfcb"), "the active bar takes the power's colour");
        // The active strip draws one totem for each active power, flight at x 222 and time at x
        // 240, both at y 193.
        assertTrue(frame().contains("item three_superpowers:flight_totem at 222,193") && frame().contains("item three_superpowers:time_totem at 240,193"));
        assertFalse(frame().contains("powers."), "every text is translated");
        PowerMenu.quiet = true;
        // A quiet HUD drops both the selected icon and the active strip.
        assertFalse(frame().contains("at 342,248") || frame().contains(",193"));
        run("press 58");
        // After 58 is pressed, the frame has no draw commands at all.
        assertEquals("", frame());
        run("press 58");
    }
}
