// Stand-in for Fabric API's server networking: payloads to a player's client and receivers of theirs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type.id(), handler);
    }

    public static boolean hasReceiver(Identifier id) { return RECEIVERS.containsKey(id); }

    /** Only a player with a client that listens on the channel can receive it. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && player.connection.hasClient() && ClientPlayNetworking.hasReceiver(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new CustomPayloadPacket(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload)));
    }

    /** Decodes a payload from the player's client and hands it to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPayloadPacket packet) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.id());
        if (handler != null) handler.receive(PayloadTypeRegistry.serverboundPlay().decode(packet.id(), packet.data()), new Context(player));
    }

    public record Context(ServerPlayer player) {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
