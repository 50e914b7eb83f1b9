// Stand-in for Minecraft's debug shape style.
package net.minecraft.gizmos;

public record GizmoStyle(int color, float width) {
    public static GizmoStyle stroke(int color, float width) { return new GizmoStyle(color, width); }

    @Override
    public String toString() { return String.format("stroke #%08x %.1f", color, width); }
}
