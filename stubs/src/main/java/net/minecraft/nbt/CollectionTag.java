// Stand-in for Minecraft 1.21.1's CollectionTag: a list-like tag whose elements are of type T.
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    public abstract byte getElementType();
    public abstract CollectionTag<T> copy();
}
