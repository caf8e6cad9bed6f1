// Stand-in for Minecraft 1.21.1's RegistryOps: DynamicOps delegating to wrapped ops, carrying the registry lookups.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import java.util.List;
import java.util.Map;
import java.util.stream.*;
import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    protected final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate instanceof RegistryOps<T> r ? r.delegate : delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider provider) { return new RegistryOps<>(delegate, provider); }

    public T empty() { return delegate.empty(); }
    public T createNumeric(Number n) { return delegate.createNumeric(n); }
    public T createByte(byte v) { return delegate.createByte(v); }
    public T createShort(short v) { return delegate.createShort(v); }
    public T createInt(int v) { return delegate.createInt(v); }
    public T createLong(long v) { return delegate.createLong(v); }
    public T createFloat(float v) { return delegate.createFloat(v); }
    public T createDouble(double v) { return delegate.createDouble(v); }
    public T createBoolean(boolean v) { return delegate.createBoolean(v); }
    public T createString(String s) { return delegate.createString(s); }
    /**
     * Only these methods are forwarded. createIntList, createLongList, createByteList and their
     * getters fall back to DynamicOps defaults built on the methods here, while Minecraft's
     * RegistryOps forwards them too. So over NbtOps an int stream becomes a list tag rather than
     * an int-array tag.
     */
    public T createList(Stream<T> values) { return delegate.createList(values); }
    public T createMap(Stream<Pair<T, T>> entries) { return delegate.createMap(entries); }
    public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
    public DataResult<T> mergeToList(T list, T value) { return delegate.mergeToList(list, value); }
    public DataResult<T> mergeToList(T list, List<T> values) { return delegate.mergeToList(list, values); }
    public DataResult<T> mergeToMap(T map, T key, T value) { return delegate.mergeToMap(map, key, value); }
    public DataResult<T> mergeToMap(T map, Map<T, T> values) { return delegate.mergeToMap(map, values); }
    public T remove(T input, String key) { return delegate.remove(input, key); }
}
