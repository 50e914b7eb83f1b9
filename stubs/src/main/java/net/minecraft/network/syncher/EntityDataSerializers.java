// Stand-in for Minecraft's synced data value types.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public record Serializer<T>(Class<T> type) {}

    public static final Serializer<Byte> BYTE = new Serializer<>(Byte.class);

    private EntityDataSerializers() {}
}
