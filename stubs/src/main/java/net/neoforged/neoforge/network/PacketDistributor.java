// Stand-in for NeoForge's PacketDistributor: encodes payloads for a player and hands the bytes to the client-side receiver, if any.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    public static volatile BiConsumer<ServerPlayer, byte[]> clientReceiver;

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) send(player, p);
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.Entry<?> entry = NetworkRegistry.get(payload.type().id());
        if (entry == null || !entry.toClient()) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the client");
        byte[] bytes = NetworkRegistry.encode(payload, player.level().registryAccess());
        BiConsumer<ServerPlayer, byte[]> receiver = clientReceiver;
        // With no receiver set, the encoded bytes are dropped, whereas NeoForge sends the payload
        // over the player's connection.
        if (receiver != null) receiver.accept(player, bytes);
    }
}
