// Stand-in for Minecraft's registry access; registries here are static, so it carries nothing.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private RegistryAccess() {}
}
