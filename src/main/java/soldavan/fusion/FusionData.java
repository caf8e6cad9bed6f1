package soldavan.fusion;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import soldavan.platform.Mc;
import soldavan.slots.ModuleIndex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CollectionTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Carries data components across a fusion: the components of both halves are merged onto the fused stack,
 * two values of the same component merging through the component type's codec.
 *
 * <p>{@code custom_data} is always carried; components without a codec, from the {@link #NEVER} namespaces, or
 * belonging to the item's own mod (or a mod it requires) are not.
 */
public final class FusionData {

    private static final Logger LOG = LogUtils.getLogger();

    /** Namespaces whose components are never carried. */
    private static final Set<String> NEVER = Set.of("minecraft", "neoforge", "soldavan");

    /** The client's registry access, used when no server is running. */
    public static Supplier<HolderLookup.@Nullable Provider> clientRegistries = () -> null;

    private FusionData() {}

    /** Whether a component of this type on {@code holder} is carried across a fusion. */
    public static boolean isCarried(DataComponentType<?> type, ItemStack holder) {
        // custom_data is tested before the namespace check, so it is carried even though its
        // namespace, minecraft, is in NEVER.
        if (type == DataComponents.CUSTOM_DATA) return true;
        if (type.codec() == null) return false; // no codec: nothing to merge with
        ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (key == null || NEVER.contains(key.getNamespace())) return false;
        String mod = key.getNamespace();
        String owner = BuiltInRegistries.ITEM.getKey(holder.getItem()).getNamespace();
        // This may be null, and it may differ from the registry namespace above, so both are
        // checked.
        String classOwner = ModuleIndex.modIdOf(holder.getItem().getClass());
        // a component from the item's own mod stays with the item
        if (mod.equals(owner) || mod.equals(classOwner)) return false;
        // so does one from a mod the item's mod requires
        return !ModuleIndex.requires(owner, mod)
                && (classOwner == null || !ModuleIndex.requires(classOwner, mod));
    }

    /** The carried components the stack's patch adds. */
    public static Map<DataComponentType<?>, Object> carried(ItemStack stack) {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
        // explicit components only, not the item's defaults
        for (TypedDataComponent<?> c : stack.getComponentsPatch().split().added()) {
            if (isCarried(c.type(), stack)) out.put(c.type(), c.value());
        }
        return out;
    }

    /** The right stack is primary only when it is a fusion and the left one is not. */
    public static boolean rightIsPrimary(ItemStack left, ItemStack right) {
        return FusionTree.isFusion(right) && !FusionTree.isFusion(left);
    }

    /**
     * The result's data: the primary half's values, with the secondary's added where the primary has none;
     * where both hold the same component, the two values merge through the codec.
     */
    public static Map<DataComponentType<?>, Object> merged(ItemStack left, ItemStack right) {
        // The left stack stays primary unless only the right one is a fusion, which includes the
        // case where both are.
        boolean swap = rightIsPrimary(left, right);
        Map<DataComponentType<?>, Object> primary = carried(swap ? right : left);
        Map<DataComponentType<?>, Object> secondary = carried(swap ? left : right);
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>(primary);
        DynamicOps<Tag> ops = ops();
        // The merge function runs only when both halves hold the type; otherwise the secondary's
        // value is added as is. The primary's value is passed first, as mergeValue expects.
        secondary.forEach((type, value) -> out.merge(type, value, (a, b) -> mergeValue(type, a, b, ops)));
        return out;
    }

    /** Writes the merged data of both halves onto the fused stack. */
    public static void carryInto(ItemStack fused, ItemStack left, ItemStack right) {
        merged(left, right).forEach((type, value) -> setUnchecked(fused, type, value));
    }

    /**
     * How the carried data of {@code fused} differs from what {@code left} and {@code right} merge to.
     * {@code null} values are removals.
     */
    public static Map<DataComponentType<?>, @Nullable Object> changes(ItemStack fused, ItemStack left, ItemStack right) {
        Map<DataComponentType<?>, Object> expected = merged(left, right);
        Map<DataComponentType<?>, Object> actual = carried(fused);
        Map<DataComponentType<?>, @Nullable Object> out = new LinkedHashMap<>();
        actual.forEach((type, value) -> {
            // a component one of the leaves holds as its own is not a change
            if (!Objects.equals(expected.get(type), value) && !aPiecesOwn(type, left, right)) out.put(type, value);
        });
        // A component the merge expects but the fused stack lacks is recorded as null, which apply
        // turns into a removal.
        expected.keySet().forEach(type -> { if (!actual.containsKey(type)) out.put(type, null); });
        return out;
    }

    private static boolean aPiecesOwn(DataComponentType<?> type, ItemStack left, ItemStack right) {
        for (ItemStack half : new ItemStack[]{left, right}) {
            for (ItemStack leaf : FusionTree.leaves(half)) {
                // Whether it is carried is judged against the leaf, since the owner's mod comes
                // from the leaf's item.
                if (leaf.has(type) && !isCarried(type, leaf)) return true;
            }
        }
        return false;
    }

    /** Applies changes as returned by {@link #changes}; {@code null} values remove the component. */
    public static void apply(ItemStack stack, Map<DataComponentType<?>, @Nullable Object> changes) {
        changes.forEach((type, value) -> {
            if (value == null) stack.remove(type);
            else setUnchecked(stack, type, value);
        });
    }

    /** Removes every carried component from the stack. */
    public static void strip(ItemStack stack) {
        // The keys are gathered into a new map first, so the removals do not touch the patch while
        // it is being read.
        carried(stack).keySet().forEach(stack::remove);
    }

    private static <T> void setUnchecked(ItemStack stack, DataComponentType<T> type, Object value) {
        // The cast holds because every value passed here came from a component of the same type or
        // was parsed by its codec.
        stack.set(type, (T) value);
    }

    private static <T> Object mergeValue(DataComponentType<T> type, Object primary, Object secondary, DynamicOps<Tag> ops) {
        if (primary.equals(secondary)) return primary;
        Codec<T> codec = type.codec();
        if (codec == null) return primary;
        try {
            Tag a = codec.encodeStart(ops, (T) primary).getOrThrow();
            Tag b = codec.encodeStart(ops, (T) secondary).getOrThrow();
            // The merged tag is parsed back through the codec; a refused tag ends in the catch
            // below.
            return codec.parse(ops, mergeTags(a, b)).getOrThrow();
        } catch (RuntimeException e) {
            // the codec may refuse either value or the merged tag
            LOG.debug("Fusion data: cannot merge {}, keeping the primary half's", BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type), e);
            return primary;
        }
    }

    /**
     * The encoded form of two halves' one component, carrying both: compounds merge by key, numbers keep the larger,
     * lists are joined, anything else keeps the primary's.
     */
    static Tag mergeTags(Tag a, Tag b) {
        if (a.equals(b)) return a;
        if (a instanceof CompoundTag ca && b instanceof CompoundTag cb) {
            CompoundTag out = ca.copy();
            for (String key : Mc.keys(cb)) {
                Tag theirs = cb.get(key);
                Tag ours = out.get(key);
                // Nested compounds merge recursively. Keys only the secondary has are copied, so
                // the result shares no tags with b.
                out.put(key, ours == null ? theirs.copy() : mergeTags(ours, theirs));
            }
            return out;
        }
        if (a instanceof NumericTag na && b instanceof NumericTag nb) {
            // On a tie the primary's value is kept. For example, 3 and 5 give 5.
            return Mc.number(nb) > Mc.number(na) ? b : a;
        }
        if (a instanceof CollectionTag la && b instanceof CollectionTag lb) {
            return joinLists(la, lb);
        }
        return a;
    }

    /**
     * Joins two lists: the secondary's entries with a {@code slot} are renumbered after the primary's highest slot;
     * other entries are added only when the list does not already contain them.
     */
    private static Tag joinLists(CollectionTag a, CollectionTag b) {
        // The result is always a ListTag, whatever kind of collection the two inputs were.
        ListTag out = new ListTag();
        // nextSlot ends one past the primary's highest slot. For example, primary slots 0 and 4
        // number the secondary's slotted entries 5, 6 and so on.
        int nextSlot = 0;
        for (Tag t : Mc.elements(a)) {
            out.add(t.copy());
            if (t instanceof CompoundTag c && Mc.intEntry(c, "slot").isPresent()) {
                nextSlot = Math.max(nextSlot, Mc.intEntry(c, "slot").getAsInt() + 1);
            }
        }
        for (Tag t : Mc.elements(b)) {
            if (t instanceof CompoundTag c && Mc.intEntry(c, "slot").isPresent()) {
                CompoundTag moved = c.copy();
                moved.putInt("slot", nextSlot++);
                out.add(moved);
            } else if (!out.contains(t)) {
                out.add(t.copy());
            }
        }
        return out;
    }

    private static DynamicOps<Tag> ops() {
        // the server's registries while it runs, otherwise the client's
        HolderLookup.Provider registries = null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) registries = server.registryAccess();
        else registries = clientRegistries.get();
        // Without registries, plain NbtOps is used. Codecs that refer to registry entries may then
        // fail to encode, and mergeValue falls back to the primary half's value.
        return registries == null
                ? NbtOps.INSTANCE
                : registries.createSerializationContext(NbtOps.INSTANCE);
    }
}
