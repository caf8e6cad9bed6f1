package soldavan.table;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import soldavan.cost.CostLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The materials a table holds: counts grouped by key, with a concrete template item per entry so the materials can be handed back as stacks.
 */
public final class MaterialStore {

	/** Per-key cap on the stored count. */
	public static final long MAX_PER_KEY = Integer.MAX_VALUE;

	/**
	 * The template always has count 1; the real amount lives in the mutable count.
	 */
	private static final class Entry {
		final ItemStack template;
		long count;
		Entry(ItemStack template, long count) {
			this.template = template.copyWithCount(1);
			this.count = count;
		}
	}

	private record SavedEntry(String key, ItemStack item, long count) {
		static final Codec<SavedEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.fieldOf("key").forGetter(SavedEntry::key),
				ItemStack.CODEC.fieldOf("item").forGetter(SavedEntry::item),
				Codec.LONG.fieldOf("count").forGetter(SavedEntry::count)
		).apply(i, SavedEntry::new));
	}

	/**
	 * Saved as a flat list, with the key repeated on every entry.
	 */
	public static final Codec<MaterialStore> CODEC = SavedEntry.CODEC.listOf().xmap(MaterialStore::fromSaved, MaterialStore::toSaved);

	private final Map<String, List<Entry>> byKey = new LinkedHashMap<>();

	public MaterialStore() {}

	/** Absorbs up to {@link #MAX_PER_KEY} of {@code stack} under {@code key}, keyed by template components. Returns the remainder that did not fit. */
	public ItemStack deposit(String key, ItemStack stack) {
		if (stack.isEmpty()) return ItemStack.EMPTY;
		// The cap covers all entries of the key together. Loaded data can exceed it, which makes
		// room negative, and then the whole stack is returned.
		long room = MAX_PER_KEY - total(key);
		long added = Math.min(room, stack.getCount());
		if (added <= 0) return stack.copy();
		List<Entry> entries = byKey.computeIfAbsent(key, k -> new ArrayList<>());
		// Entries match by item and components, so the same key can hold several entries, kept in
		// deposit order.
		Entry entry = entries.stream().filter(e -> ItemStack.isSameItemSameComponents(e.template, stack)).findFirst().orElse(null);
		if (entry == null) entries.add(new Entry(stack, added));
		else entry.count += added;
		// The cast is safe because added is positive and no larger than the stack count. A full
		// deposit yields an empty stack.
		return stack.copyWithCount((int) (stack.getCount() - added));
	}

	/** Count of this key's entries matching {@code ingredient}. */
	public long amount(String key, Ingredient ingredient) {
		long sum = 0;
		for (Entry e : byKey.getOrDefault(key, List.of())) if (ingredient.test(e.template)) sum += e.count;
		return sum;
	}

	/** Total count stored under a key. */
	public long total(String key) {
		long sum = 0;
		for (Entry e : byKey.getOrDefault(key, List.of())) sum += e.count;
		return sum;
	}

	/** A concrete item of the key; {@link ItemStack#EMPTY} if absent. */
	public ItemStack sample(String key) {
		List<Entry> entries = byKey.get(key);
		// The first entry is the oldest one still held.
		return entries == null || entries.isEmpty() ? ItemStack.EMPTY : entries.getFirst().template.copy();
	}

	/** Consumes a cost plan; each line takes from its key's entries that match its ingredient, as far as they reach. */
	public void consume(List<CostLine> lines) {
		for (CostLine line : lines) {
			long left = line.count();
			List<Entry> entries = byKey.get(line.key());
			if (entries == null) continue;
			// A line that the matching entries cannot cover leaves the rest of its count
			// unconsumed, with no error.
			for (Iterator<Entry> it = entries.iterator(); left > 0 && it.hasNext(); ) {
				Entry e = it.next();
				if (!line.ingredient().test(e.template)) continue;
				long take = Math.min(left, e.count);
				e.count -= take;
				left -= take;
				if (e.count == 0) it.remove();
			}
			// Empty key lists are removed so isEmpty and sample never see them.
			if (entries.isEmpty()) byKey.remove(line.key());
		}
	}

	/** Takes up to {@code max} items (at most one stack) from the front entry of a key. */
	public ItemStack withdraw(String key, int max) {
		List<Entry> entries = byKey.get(key);
		if (entries == null || entries.isEmpty() || max <= 0) return ItemStack.EMPTY;
		Entry e = entries.getFirst();
		// Bounded by max, the stack size and the stored count. For example, max 64, stack size 16
		// and count 5 give 5.
		int take = (int) Math.min(Math.min(max, e.template.getMaxStackSize()), e.count);
		e.count -= take;
		if (e.count == 0) {
			entries.removeFirst();
			if (entries.isEmpty()) byKey.remove(key);
		}
		// The entry's template is still valid after it is removed from the list.
		return e.template.copyWithCount(take);
	}

	/** Empties the store, returning materials as stacks; keys in {@code keysToKeep} stay. */
	public List<ItemStack> drain(Collection<String> keysToKeep) {
		List<ItemStack> out = new ArrayList<>();
		for (Iterator<Map.Entry<String, List<Entry>>> it = byKey.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, List<Entry>> keyed = it.next();
			if (keysToKeep.contains(keyed.getKey())) continue;
			for (Entry e : keyed.getValue()) {
				long left = e.count;
				int max = e.template.getMaxStackSize();
				// A count of 150 with a stack size of 64 gives stacks of 64, 64 and 22.
				while (left > 0) {
					int n = (int) Math.min(left, max);
					out.add(e.template.copyWithCount(n));
					left -= n;
				}
			}
			it.remove();
		}
		return out;
	}

	public boolean isEmpty() {
		return byKey.isEmpty();
	}

	public void copyFrom(MaterialStore other) {
		byKey.clear();
		other.byKey.forEach((k, v) -> {
			List<Entry> copy = new ArrayList<>();
			// The Entry constructor copies the template, so the two stores share no stacks.
			v.forEach(e -> copy.add(new Entry(e.template, e.count)));
			byKey.put(k, copy);
		});
	}

	private static MaterialStore fromSaved(List<SavedEntry> saved) {
		MaterialStore store = new MaterialStore();
		// Entries with a count of zero or less are skipped. Repeated key and item pairs stay as
		// separate entries, and no cap is applied.
		for (SavedEntry s : saved) if (s.count() > 0)
			store.byKey.computeIfAbsent(s.key(), k -> new ArrayList<>()).add(new Entry(s.item(), s.count()));
		return store;
	}

	private List<SavedEntry> toSaved() {
		List<SavedEntry> out = new ArrayList<>();
		byKey.forEach((k, v) -> v.forEach(e -> out.add(new SavedEntry(k, e.template, e.count))));
		return out;
	}
}
