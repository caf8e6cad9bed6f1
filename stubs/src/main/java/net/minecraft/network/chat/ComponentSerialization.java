// Stand-in for Minecraft 1.21.1's ComponentSerialization: the component codec ({"text"|"translate","with","extra", style flags}, or a plain string).
package net.minecraft.network.chat;

import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import java.util.*;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;

public class ComponentSerialization {
    private static final Codec<Integer> COLOR = Codec.STRING.comapFlatMap(s -> {
        ChatFormatting f = ChatFormatting.getByName(s);
        if (f != null && f.isColor()) return DataResult.success(f.getColor());
        try {
            return s.startsWith("#") ? DataResult.success(Integer.parseInt(s.substring(1), 16)) : DataResult.error(() -> "Unknown color " + s);
        } catch (NumberFormatException e) {
            return DataResult.error(() -> "Bad color " + s);
        }
    }, c -> Arrays.stream(ChatFormatting.values()).filter(f -> c.equals(f.getColor())).map(ChatFormatting::getName).findFirst()
            .orElse(String.format("#%06X", c)));

    /**
     * Covers only colour and the five flags; Minecraft's style codec also reads and writes font,
     * insertion, clickEvent and hoverEvent.
     */
    public static final MapCodec<Style> STYLE = RecordCodecBuilder.mapCodec(i -> i.group(
            COLOR.optionalFieldOf("color").forGetter(s -> Optional.ofNullable(s.color())),
            Codec.BOOL.optionalFieldOf("bold").forGetter(s -> Optional.ofNullable(s.bold())),
            Codec.BOOL.optionalFieldOf("italic").forGetter(s -> Optional.ofNullable(s.italic())),
            Codec.BOOL.optionalFieldOf("underlined").forGetter(s -> Optional.ofNullable(s.underlined())),
            Codec.BOOL.optionalFieldOf("strikethrough").forGetter(s -> Optional.ofNullable(s.strikethrough())),
            Codec.BOOL.optionalFieldOf("obfuscated").forGetter(s -> Optional.ofNullable(s.obfuscated()))
    ).apply(i, (c, b, it, u, st, o) -> new Style(c.orElse(null), b.orElse(null), it.orElse(null), u.orElse(null), st.orElse(null), o.orElse(null))));

    public static final Codec<Component> CODEC = Codec.recursive("Component", self -> {
        Codec<Component> map = RecordCodecBuilder.<Component>mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("text").forGetter(c -> Optional.ofNullable(((MutableComponent) c).getText())),
                Codec.STRING.optionalFieldOf("translate").forGetter(c -> Optional.ofNullable(((MutableComponent) c).getKey())),
                self.listOf().optionalFieldOf("with", List.of()).forGetter(c -> Arrays.stream(((MutableComponent) c).getArgs())
                        .map(a -> a instanceof Component k ? k : Component.literal(String.valueOf(a))).toList()),
                self.listOf().optionalFieldOf("extra", List.of()).forGetter(Component::getSiblings),
                STYLE.forGetter(Component::getStyle)
        ).apply(i, (text, key, with, extra, style) -> {
            MutableComponent c = key.isPresent() ? Component.translatable(key.get(), with.toArray()) : Component.literal(text.orElse(""));
            extra.forEach(c::append);
            return c.setStyle(style);
        })).codec();
        // Every component is written as a map here, and only a string or map is read. Minecraft
        // instead writes a plain literal with no style or siblings as a bare string, and it also
        // accepts a list of components.
        return Codec.withAlternative(map.xmap(c -> c, c -> c instanceof MutableComponent ? c : c.copy()), Codec.STRING.xmap(Component::literal, Component::getString));
    });

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<ByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);
}
