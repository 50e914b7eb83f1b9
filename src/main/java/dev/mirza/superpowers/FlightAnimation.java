/*
 * Blends three fixed poses (hover, forward and fast) by smoothstep weights taken from speed and
 * boost. Sine sway driven by age animates the limbs, and look pitch tilts the body pitch of the
 * moving poses.
 */
package dev.mirza.superpowers;

/** Computes a flight pose from speed, boost state, age and look pitch. */
public final class FlightAnimation {
    private FlightAnimation() {
    }

    public record Pose(float bodyPitch, float rightArmPitch, float leftArmPitch, float armRoll,
                       float rightLegPitch, float leftLegPitch, float legRoll) {
    }

    public static Pose sample(double speed, boolean boosting, float age, float lookPitch) {
        // Cruise weight ramps from 0 at speed 0.38 to 1 at speed 0.90. For example, speed 0.64
        // gives x = 0.5 and a weight of 0.5.
        float cruise = smooth((float) (speed - 0.38) / 0.52f);
        // Boost weight stays zero unless boosting; when boosting it ramps between speed 0.82 and
        // 1.44.
        float boost = boosting ? smooth((float) (speed - 0.82) / 0.62f) : 0f;
        float breathe = (float) Math.sin(age * 0.11f);
        float wind = (float) Math.sin(age * 0.22f);
        Pose hover = new Pose(0f, -0.24f + breathe * 0.045f, -0.16f - breathe * 0.045f, 0.27f + breathe * 0.035f,
                0.10f + wind * 0.055f, -0.08f - wind * 0.055f, 0.055f);
        Pose forward = new Pose(-63f - lookPitch * 0.24f, -2.96f + wind * 0.055f, 0.36f - wind * 0.07f, 0.16f,
                0.10f + wind * 0.045f, -0.06f - wind * 0.045f, 0.045f);
        Pose fast = new Pose(-84f - lookPitch * 0.17f, 0.34f + wind * 0.02f, 0.34f - wind * 0.02f, 0.045f,
                wind * 0.012f, -wind * 0.012f, 0.012f);
        // Hover blends into forward first, and that result blends into fast, so full boost gives
        // the fast pose whatever the cruise weight is.
        return blend(blend(hover, forward, cruise), fast, boost);
    }

    private static float smooth(float x) {
        // Clamping keeps every weight within 0..1, so a blend never overshoots either pose.
        x = Math.max(0f, Math.min(1f, x));
        return x * x * (3f - 2f * x);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static Pose blend(Pose a, Pose b, float t) {
        return new Pose(lerp(a.bodyPitch, b.bodyPitch, t), lerp(a.rightArmPitch, b.rightArmPitch, t),
                lerp(a.leftArmPitch, b.leftArmPitch, t), lerp(a.armRoll, b.armRoll, t),
                lerp(a.rightLegPitch, b.rightLegPitch, t), lerp(a.leftLegPitch, b.leftLegPitch, t),
                lerp(a.legRoll, b.legRoll, t));
    }
}
