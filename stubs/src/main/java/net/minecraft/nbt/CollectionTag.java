// Stand-in for Minecraft 1.21.1's CollectionTag: a list-like tag (elements seen as Tag so CollectionTag<?> is an Iterable<Tag>).
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<Tag> implements Tag {
    public abstract byte getElementType();
    public abstract CollectionTag<T> copy();
}
