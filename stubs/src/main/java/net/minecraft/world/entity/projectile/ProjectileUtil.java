// Stand-in for Minecraft's ray-versus-entity search.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity in the box whose own box the segment crosses, closer than maxDistanceSqr. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestDist = maxDistanceSqr;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            // Uses each entity's bare box, without Minecraft's growth by the entity's pick radius.
            double t = e.getBoundingBox().clip(start, end);
            if (t < 0) continue;
            Vec3 hit = start.lerp(end, t);
            double dist = start.distanceToSqr(hit);
            if (dist < bestDist) {
                bestDist = dist;
                best = new EntityHitResult(e, hit);
            }
        }
        return best;
    }
}
