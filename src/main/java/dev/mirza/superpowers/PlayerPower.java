/*
 * Accessors for a per-player flags byte and an awakened state.
 */
package dev.mirza.superpowers;

public interface PlayerPower {
    byte powers$getFlags();

    void powers$setFlags(byte flags);

    boolean powers$isAwakened();

    void powers$setAwakened(boolean awakened);
}
