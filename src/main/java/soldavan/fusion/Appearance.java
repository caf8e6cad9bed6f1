/*
 * Names the three looks a fused piece can take. The save codec stores each look by its serialized
 * name, and the network codec sends its ordinal.
 */
package soldavan.fusion;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

/** Which look a fused piece takes. */
public enum Appearance implements StringRepresentable {
    LEFT("left"),
    ABOMINATION("abomination"),
    RIGHT("right");

    public static final Codec<Appearance> CODEC = StringRepresentable.fromEnum(Appearance::values);
    /**
     * Network ids are the ordinals, so reordering the constants changes what old ids decode to. An
     * id outside 0..2 decodes to the constant at index 0, LEFT.
     */
    public static final StreamCodec<ByteBuf, Appearance> STREAM_CODEC = ByteBufCodecs.idMapper(
            ByIdMap.continuous(Appearance::ordinal, values(), ByIdMap.OutOfBoundsStrategy.ZERO),
            Appearance::ordinal
    );

    private final String name;

    Appearance(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
