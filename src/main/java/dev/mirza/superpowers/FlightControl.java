/*
 * Client-side helpers that keep flight on while the server reports the power active, and a holder
 * that stores the server's flight packet values and reapplies them each tick.
 */
package dev.mirza.superpowers;

import net.minecraft.world.entity.player.Abilities;

public final class FlightControl {
    private FlightControl() {}

    /**
     * Changes nothing and returns false unless both active and mayfly are set. When skipFlyingSet
     * is true, the flying flag is left alone but the speed is still set; boost picks the doubled
     * speed.
     */
    public static boolean applyClientTick(Abilities abilities, boolean active, boolean boost, boolean skipFlyingSet) {
        if (!active || !abilities.mayfly) return false;
        if (!skipFlyingSet) abilities.flying = true;
        abilities.setFlyingSpeed(boost ? PowerManager.BOOST_SPEED : PowerManager.FLIGHT_SPEED);
        return true;
    }

    public static boolean applyClientTick(Abilities abilities, boolean active, boolean boost) {
        return applyClientTick(abilities, active, boost, false);
    }

    /**
     * The vanilla toggle is allowed whenever the power is off, and always when override is set.
     */
    public static boolean allowVanillaFlightToggle(boolean active, boolean override) {
        return !active || override;
    }

    public static final class ClientState {
        private boolean active;
        /**
         * Copies the server's values straight into abilities; tick then re-asserts them from the
         * stored active flag.
         */
        public void receive(Abilities abilities, boolean active, boolean mayfly, boolean flying, float flySpeed) {
            this.active = active;
            abilities.mayfly = mayfly;
            abilities.flying = flying;
            abilities.setFlyingSpeed(flySpeed);
        }

        public boolean tick(Abilities abilities, boolean boost, boolean skipFlyingSet) {
            return applyClientTick(abilities, active, boost, skipFlyingSet);
        }

        public boolean tick(Abilities abilities, boolean boost) {
            return tick(abilities, boost, false);
        }
        public void reset() { active = false; }
    }
}
