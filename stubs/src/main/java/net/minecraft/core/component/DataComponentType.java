// Stand-in for Minecraft's item component type.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
