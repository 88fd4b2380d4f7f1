// Stand-in for NeoForge 21.1's PacketDistributor: sends payloads across the host's connection.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        // Runs the handler at once on this thread; NeoForge sends over the connection.
        NetworkRegistry.deliverToClient(player, payload);
        for (CustomPacketPayload next : more) NetworkRegistry.deliverToClient(player, next);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.deliverToServer(payload);
        for (CustomPacketPayload next : more) NetworkRegistry.deliverToServer(next);
    }
}
