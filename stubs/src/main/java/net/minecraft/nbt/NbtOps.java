// Stand-in for Minecraft 1.21.1's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import java.util.List;
import java.util.stream.*;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    public Tag empty() { return EndTag.INSTANCE; }
    public Tag createNumeric(Number n) { return DoubleTag.valueOf(n.doubleValue()); }
    public Tag createByte(byte v) { return ByteTag.valueOf(v); }
    public Tag createShort(short v) { return ShortTag.valueOf(v); }
    public Tag createInt(int v) { return IntTag.valueOf(v); }
    public Tag createLong(long v) { return LongTag.valueOf(v); }
    public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    public Tag createDouble(double v) { return DoubleTag.valueOf(v); }
    public Tag createBoolean(boolean v) { return ByteTag.valueOf(v); }
    public Tag createString(String s) { return StringTag.valueOf(s); }

    public DataResult<Number> getNumberValue(Tag in) {
        return in instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + in);
    }
    public DataResult<String> getStringValue(Tag in) {
        return in instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + in);
    }

    /**
     * Always builds a ListTag, whereas Minecraft's NbtOps builds a ByteArrayTag, IntArrayTag or
     * LongArrayTag when the first element is a byte, int or long tag, and skips end tags, which
     * ListTag.add here rejects by throwing.
     */
    public Tag createList(Stream<Tag> values) {
        ListTag out = new ListTag();
        values.forEach(out::add);
        return out;
    }

    public DataResult<Stream<Tag>> getStream(Tag in) {
        return in instanceof CollectionTag<?> c ? DataResult.success(c.stream().map(Tag.class::cast)) : DataResult.error(() -> "Not a list: " + in);
    }

    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach(p -> c.put(p.getFirst().getAsString(), p.getSecond()));
        return c;
    }
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag in) {
        return in instanceof CompoundTag c ? DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))))
                : DataResult.error(() -> "Not a map: " + in);
    }

    public DataResult<Tag> mergeToList(Tag list, Tag value) { return mergeToList(list, List.of(value)); }
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        if (list != empty() && !(list instanceof CollectionTag<?>)) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        try {
            return DataResult.success(createList(Stream.concat(list instanceof CollectionTag<?> c ? c.stream() : Stream.empty(), values.stream())));
        } catch (UnsupportedOperationException e) {
            return DataResult.error(e::getMessage, list);
        }
    }
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) { return mergeToMap(map, java.util.Map.of(key, value)); }
    public DataResult<Tag> mergeToMap(Tag map, java.util.Map<Tag, Tag> values) {
        if (map != empty() && !(map instanceof CompoundTag)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        CompoundTag c = shallowCopy(map);
        for (java.util.Map.Entry<Tag, Tag> e : values.entrySet()) {
            if (!(e.getKey() instanceof StringTag k)) return DataResult.error(() -> "key is not a string: " + e.getKey(), map);
            c.put(k.getAsString(), e.getValue());
        }
        return DataResult.success(c);
    }

    private static CompoundTag shallowCopy(Tag map) {
        CompoundTag c = new CompoundTag();
        if (map instanceof CompoundTag old) old.getAllKeys().forEach(k -> c.put(k, old.get(k)));
        return c;
    }

    public Tag remove(Tag input, String key) {
        if (!(input instanceof CompoundTag)) return input;
        CompoundTag out = shallowCopy(input);
        out.remove(key);
        return out;
    }

    @Override public String toString() { return "NBT"; }
}
