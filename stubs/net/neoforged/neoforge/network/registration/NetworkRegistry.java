// Stand-in for NeoForge 21.1's NetworkRegistry: the registered payloads, and the host's one
// connection between a server player and its client. Every payload crosses as bytes: its own
// codec encodes it and decodes it before the other side's handler runs.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    private static ServerPlayer server;
    private static Player client;

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
    }

    static void register(Registration<?> registration) {
        if (PAYLOADS.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload registered twice: " + registration.type().id());
        }
    }

    public static Set<ResourceLocation> payloadIds() {
        return PAYLOADS.keySet();
    }

    /** The host joins a client's player to its server player; null ends the connection. */
    public static void connect(ServerPlayer serverPlayer, Player clientPlayer) {
        server = serverPlayer;
        client = clientPlayer;
    }

    public static void deliverToClient(ServerPlayer player, CustomPacketPayload payload) {
        // A player other than the connected one silently gets nothing here; NeoForge sends to each
        // player's own connection.
        if (player == server && client != null) deliver(payload, true, client);
    }

    public static void deliverToServer(CustomPacketPayload payload) {
        if (server != null) deliver(payload, false, server);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        var registration = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("No " + (toClient ? "clientbound" : "serverbound") + " payload " + payload.type().id());
        }
        // Encodes and decodes on one buffer in the calling thread here; NeoForge sends the bytes
        // and by default runs the handler on the receiving side's main thread.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).encode(buffer, (T) payload);
        T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).decode(buffer);
        registration.handler().handle(decoded, () -> receiver);
    }
}
