// Stand-in for Minecraft's player abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild;
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() { return flyingSpeed; }
    public void setFlyingSpeed(float speed) { flyingSpeed = speed; }

    @Override
    public String toString() {
        return "mayfly=" + mayfly + " flying=" + flying + " speed=" + flyingSpeed + " instabuild=" + instabuild;
    }
}
