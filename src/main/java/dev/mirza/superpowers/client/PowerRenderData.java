/*
 * Defines two shared keys for attaching an integer of power flags and a flight pose to client
 * render state.
 */
package dev.mirza.superpowers.client;

import dev.mirza.superpowers.FlightAnimation;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/** Render-state keys for power flags and the flight pose. */
public final class PowerRenderData {
    private PowerRenderData() {}

    /**
     * Writers and readers must share this same key object to exchange the value.
     */
    public static final RenderStateDataKey<Integer> FLAGS =
            RenderStateDataKey.create(() -> "3powers:flags");
    public static final RenderStateDataKey<FlightAnimation.Pose> FLIGHT =
            RenderStateDataKey.create(() -> "3powers:flight_pose");
}
