// Stand-in for Minecraft 1.21.1's NbtIo: reads and writes NBT in its binary form, plain or gzip-compressed.
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class NbtIo {
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) { return readCompressed(in, accounter); }
    }
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) { writeCompressed(tag, out); }
    }
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream d = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, d);
        d.close();
    }
    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeAnyTag(tag, out); }
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() == Tag.TAG_END) return;
        out.writeUTF("");
        tag.write(out);
    }
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (readUnnamedTag(in, accounter) instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }
    public static Tag readUnnamedTag(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) return EndTag.INSTANCE;
        in.readUTF();
        return readPayload(type, in, accounter, 0);
    }

    private static Tag readPayload(byte type, DataInput in, NbtAccounter acc, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        // Charges a flat 8 bytes per tag, whatever its type or length, while Minecraft charges
        // each type's own size, including string and array contents, so much larger data fits
        // under the same quota here.
        acc.accountBytes(8);
        return switch (type) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY -> ByteArrayTag.read(in);
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY -> IntArrayTag.read(in);
            case Tag.TAG_LONG_ARRAY -> LongArrayTag.read(in);
            case Tag.TAG_LIST -> {
                byte et = in.readByte();
                int n = in.readInt();
                if (et == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                List<Tag> l = new ArrayList<>();
                for (int i = 0; i < n; i++) l.add(readPayload(et, in, acc, depth + 1));
                yield new ListTag(l, n == 0 ? Tag.TAG_END : et);
            }
            case Tag.TAG_COMPOUND -> {
                Map<String, Tag> m = new LinkedHashMap<>();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    m.put(key, readPayload(t, in, acc, depth + 1));
                }
                yield new CompoundTag(m);
            }
            default -> throw new IOException("Invalid tag id: " + type);
        };
    }
}
