// Stand-in for Minecraft 1.21.1's ListTag: a list of tags all of one type (fixed by the first element added).
package net.minecraft.nbt;

import java.io.*;
import java.util.*;

public class ListTag extends CollectionTag<Tag> {
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), (byte) TAG_END); }
    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    public byte getId() { return TAG_LIST; }
    public byte getElementType() { return type; }
    public int size() { return list.size(); }
    public Tag get(int i) { return list.get(i); }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (type == TAG_END) type = tag.getId();
        else if (type != tag.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }
    public Tag set(int i, Tag tag) {
        if (list.size() == 1 && i == 0) type = TAG_END;
        check(tag);
        return list.set(i, tag);
    }
    public void add(int i, Tag tag) { check(tag); list.add(i, tag); }
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }

    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public double getDouble(int i) { return i >= 0 && i < size() && get(i) instanceof DoubleTag t ? t.getAsDouble() : 0; }
    public String getString(int i) { return i >= 0 && i < size() ? (get(i) instanceof StringTag s ? s.getAsString() : get(i).toString()) : ""; }

    public ListTag copy() {
        List<Tag> l = new ArrayList<>();
        for (Tag t : list) l.add(t.copy());
        return new ListTag(l, type);
    }
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
