// Stand-in for NeoForge's NetworkRegistry: the registered payload types; encodes payloads to bytes and dispatches received bytes.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.*;

public final class NetworkRegistry {
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version, boolean toClient, boolean toServer) {}

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    static void register(Entry<?> entry) {
        if (PAYLOADS.putIfAbsent(entry.type().id(), entry) != null) throw new IllegalStateException("Duplicate payload type " + entry.type().id());
    }

    public static Entry<?> get(ResourceLocation id) { return PAYLOADS.get(id); }

    /**
     * Writes the id as a string and then the codec's bytes into one array. NeoForge instead writes
     * payloads into packets on a live connection. decode reads the same layout back and throws if
     * any bytes are left over.
     */
    @SuppressWarnings("unchecked")
    public static byte[] encode(CustomPacketPayload payload, RegistryAccess access) {
        ResourceLocation id = payload.type().id();
        Entry<CustomPacketPayload> entry = (Entry<CustomPacketPayload>) PAYLOADS.get(id);
        if (entry == null) throw new IllegalStateException("Unregistered payload type " + id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        buf.writeUtf(id.toString());
        entry.codec().encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    public static CustomPacketPayload decode(byte[] bytes, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), access);
        ResourceLocation id = ResourceLocation.parse(buf.readUtf());
        Entry<?> entry = PAYLOADS.get(id);
        if (entry == null) throw new IllegalStateException("Unregistered payload type " + id);
        CustomPacketPayload payload = entry.codec().decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        return payload;
    }

    @SuppressWarnings("unchecked")
    public static void handle(CustomPacketPayload payload, IPayloadContext context) {
        Entry<CustomPacketPayload> entry = (Entry<CustomPacketPayload>) PAYLOADS.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        entry.handler().handle(payload, context);
    }

    /**
     * Decodes and runs the handler in one step on the caller's thread, with no connection or
     * thread hand-off between them.
     */
    public static void receive(byte[] bytes, RegistryAccess access, IPayloadContext context) {
        handle(decode(bytes, access), context);
    }
}
