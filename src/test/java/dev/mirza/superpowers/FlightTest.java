/*
 * Drives a host through console lines to check flight end to end. It covers server and client
 * abilities after the flight key, the sprint boost, how the double jump depends on game mode,
 * hunger drain and the cut-off, the flag byte seen by every client, and flight ending when the
 * player leaves. Most tests awaken the local player first and use HostTest.press, which binds a
 * power key to a code, taps it and waits.
 */
package dev.mirza.superpowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Abilities;

import org.junit.jupiter.api.Test;

/** Flight, hunger, the flag byte and clean-up. */
class FlightTest extends HostTest {
    /**
     * The server player's abilities, as the server decides them.
     */
    private Abilities server() { return player().getAbilities(); }
    /**
     * The client copy, used to check that what the server decided reached the client.
     */
    private Abilities client() { return host.client.player.getAbilities(); }

    @Test
    void flightKeyFliesSprintBoostsOnTheClientAndStoppingLandsSoftly() {
        run("/3powers awaken");
        assertTrue(press("flight", 10).contains("You take flight."));
        assertTrue(server().mayfly && server().flying && server().getFlyingSpeed() == 0.18F);
        assertTrue(client().flying && client().getFlyingSpeed() == 0.18F);
        run("sprint", "tick");
        // Sprinting doubles the client's flying speed, 0.18 to 0.36, checked only on the client
        // side.
        assertEquals(0.36F, client().getFlyingSpeed());
        run("jump", "jump");
        assertTrue(server().flying && client().flying, "the double jump is hidden from awakened survival players");
        // Sends the vanilla abilities packet with flying set to false, as a client dropping flight
        // would.
        host.client.getConnection().send(new ServerboundPlayerAbilitiesPacket(false));
        assertTrue(server().flying, "the server keeps a power flight the client asked to drop");
        press("flight", 10);
        assertFalse(server().mayfly || server().flying || client().flying);
        assertEquals(0.05F, client().getFlyingSpeed());
        // Slow falling is what makes the landing soft after the second flight press ends the
        // power.
        assertTrue(player().hasEffect(MobEffects.SLOW_FALLING));
    }

    @Test
    void gameModeChangeEndsFlightAndCreativeKeepsItsOwnFlight() {
        run("/3powers awaken");
        press("flight", 10);
        run("/gamemode creative", "tick");
        // Switching to creative ends the power flight, but creative's own permission to fly stays.
        assertFalse(PowerManager.isFlying(player()));
        assertTrue(server().mayfly && !server().flying);
        run("/gamemode survival", "tick");
        assertFalse(server().mayfly, "creative's permission does not outlive it");
        run("/gamemode creative", "jump", "jump");
        assertTrue(server().flying && client().flying, "creative keeps the vanilla double jump");
    }

    @Test
    void unawakenedCreativePlayersKeepTheDoubleJump() {
        run("/gamemode creative", "jump", "jump");
        assertTrue(server().flying);
        run("/gamemode spectator", "tick");
        assertTrue(server().flying && server().mayfly);
    }

    @Test
    void powersDrainHungerAndLowFoodEndsThem() {
        run("/3powers awaken");
        press("flight", 10);
        press("time", 11);
        // With flight and time slow both on, the exhaustion per tick is 0.09, compared to within
        // 1e-6.
        assertEquals(0.09F, PowerManager.exhaustion(PowerManager.state(player())), 1e-6);
        // With no saturation, exhaustion comes straight off the food level, so 100 ticks are
        // enough to drop it below 20.
        player().getFoodData().setSaturation(0);
        run("tick 100");
        assertTrue(player().getFoodData().getFoodLevel() < 20);
        // A low food level is set, and the next tick cuts off every active power with a message.
        String out = run("food 2", "tick");
        assertTrue(out.contains("You are too hungry"), out);
        assertFalse(PowerManager.state(player()).active() || server().mayfly);
        assertTrue(press("flight", 10).contains("You are too hungry"));
        run("/gamemode creative");
        assertTrue(press("flight", 10).contains("You take flight."), "creative players fly whatever their food");
    }

    @Test
    void everyClientSeesEveryPlayersFlags() {
        // Bob awakens and sends input 2, which turns on his time slow. The local player then
        // flies, so both players have flags to compare.
        run("/op Bob", "join Bob", "as Bob /3powers awaken", "/3powers awaken", "as Bob payload three_superpowers:input 2");
        press("flight", 10);
        run("tick");
        assertEquals(3, flags(player()));
        // The local flags read the same on the server and on the client.
        assertEquals(3, flags(host.client.player));
        assertEquals(5, flags(host.player("Bob")));
        // Bob's flags read the same on the server and on the local client's copy of Bob, so the
        // byte reaches clients other than the owner's.
        assertEquals(5, flags((net.minecraft.world.entity.player.Player) host.client.level.getEntity(host.player("Bob").getId())));
    }

    @Test
    void deathSpectatingLevelChangeQuitAndStopDropEveryPower() {
        run("/3powers awaken");
        // Each way of leaving is tried in turn. After each one, flight and slowing are off and
        // only the lowest of the three low bits is still set.
        for (String leave : new String[]{"/kill", "/gamemode spectator", "/execute in minecraft:the_nether run tp 0 0 0", "quit"}) {
            press("flight", 10);
            press("time", 11);
            assertTrue(PowerManager.isFlying(player()));
            run(leave, "tick");
            if (leave.equals("quit")) run("join", "tick");
            assertFalse(PowerManager.isFlying(player()) || PowerManager.state(player()).slowing, leave);
            assertEquals(1, flags(player()) & 0x7);
            // Respawns and returns to survival so that the next round can fly again.
            run("respawn", "/gamemode survival", "tick 3");
        }
        press("flight", 10);
        var flying = player();
        host.stop();
        assertFalse(PowerManager.isFlying(flying) || flying.getAbilities().mayfly);
        // The host was stopped by hand above, so a new one is started for the @AfterEach stop to
        // act on.
        host = new net.minecraft.client.main.Main();
    }
}
