// Stand-in for Fabric API's client networking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.CustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // Here a second handler for the same id replaces the first. Fabric keeps the first one and
        // returns false.
        RECEIVERS.put(type.id(), handler);
    }

    public static boolean hasReceiver(Identifier id) { return RECEIVERS.containsKey(id); }

    /** Only while connected to a server that listens on the channel. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        // This reads the server-side receiver map directly, whereas Fabric uses the channels the
        // server has announced.
        return Minecraft.getInstance().getConnection() != null && ServerPlayNetworking.hasReceiver(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(new CustomPayloadPacket(payload.type().id(), PayloadTypeRegistry.serverboundPlay().encode(payload)));
    }

    @SuppressWarnings("unchecked")
    public static void receive(CustomPayloadPacket packet) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(packet.id());
        if (handler != null) handler.receive(PayloadTypeRegistry.clientboundPlay().decode(packet.id(), packet.data()), new Context(Minecraft.getInstance().player));
    }

    public record Context(LocalPlayer player) {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
