// Stand-in for Fabric API's payload registry: the codec of each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry(), CLIENTBOUND = new PayloadTypeRegistry();
    /**
     * Play codecs here use FriendlyByteBuf, whereas Fabric's play registries take
     * RegistryFriendlyByteBuf codecs.
     */
    private final Map<Identifier, StreamCodec<FriendlyByteBuf, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    public static PayloadTypeRegistry serverboundPlay() { return SERVERBOUND; }
    public static PayloadTypeRegistry clientboundPlay() { return CLIENTBOUND; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    private StreamCodec<FriendlyByteBuf, ? extends CustomPacketPayload> codec(Identifier id) {
        var codec = codecs.get(id);
        if (codec == null) throw new IllegalStateException("Payload " + id + " is not registered for this direction");
        return codec;
    }

    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        ((StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codec(payload.type().id())).encode(buf, payload);
        return buf.bytes();
    }

    public CustomPacketPayload decode(Identifier id, byte[] data) {
        return codec(id).decode(new FriendlyByteBuf(data));
    }

    public boolean has(Identifier id) { return codecs.containsKey(id); }
}
