// Stand-in for Minecraft's debug shapes: shapes drawn while a collection is open go into it.
package net.minecraft.gizmos;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Gizmos {
    private static List<String> collecting;

    private Gizmos() {}

    public static TemporaryCollection collectInto(List<String> target) {
        TemporaryCollection collection = new TemporaryCollection(collecting);
        collecting = target;
        return collection;
    }

    public static void cuboid(AABB box, GizmoStyle style) {
        if (collecting != null) collecting.add(String.format("cuboid %.0f,%.0f,%.0f to %.0f,%.0f,%.0f %s",
                box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(), style));
    }

    public static final class TemporaryCollection implements AutoCloseable {
        private final List<String> previous;

        private TemporaryCollection(List<String> previous) { this.previous = previous; }

        @Override
        public void close() { collecting = previous; }
    }
}
