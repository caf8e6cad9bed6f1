package soldavan.slots;

import soldavan.SoldavanConfig;
import soldavan.platform.Mc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * Resolves which mod is touching an inventory right now.
 */
public final class CallerResolver {
	private CallerResolver() {}

	/** How many stack frames to examine before giving up. */
	static final int MAX_FRAMES = 64;

	/** How many consecutive library/Mixin frames a walk may pass before it fails closed. */
	public static final int MAX_VANILLA_HOPS = 3;

	/** In {@link #callerChain()}, the most frames a single chain may hold before it is cut off. */
	static final int MAX_CHAIN = 8;

	/** Package prefixes of library and Mixin frames, which never count as the caller. */
	private static final String[] SKIPPED_PREFIXES = {
			"java.", "jdk.", "sun.", "net.minecraft.", "com.mojang.", "net.neoforged.",
			"org.spongepowered.", "com.llamalad7.mixinextras.",
	};

	/**
	 * RETAIN_CLASS_REFERENCE is required for getDeclaringClass; without it, that call throws
	 * UnsupportedOperationException.
	 */
	private static final StackWalker WALKER =
			StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	/** This declaring class's own module. Compared by identity, never by name. */
	private static final Module OWN_MODULE = CallerResolver.class.getModule();

	/** Per-class is-library cache. */
	private static final ClassValue<Boolean> SKIPPED = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> type) {
			// ClassValue runs this once per class. Prefixes match the binary name, so nested
			// classes of library classes are skipped too.
			String name = type.getName();
			for (String prefix : SKIPPED_PREFIXES) {
				if (name.startsWith(prefix)) return true;
			}
			return false;
		}
	};

	/**
	 * The class that caused our hook to fire, or {@code null} if the caller was not identifiable. Only our
	 * own frames at the top of the stack are matched by module identity; everything else is classified by package.
	 */
	public static @Nullable Class<?> callerClass() {
		return WALKER.walk(CallerResolver::findCaller);
	}

	private static @Nullable Class<?> findCaller(Stream<StackWalker.StackFrame> frames) {
		// Frames beyond MAX_FRAMES are never examined; running out without an answer gives null.
		Iterator<StackWalker.StackFrame> it = frames.limit(MAX_FRAMES).iterator();
		boolean top = true; // our own frames at the top of the stack are the hook itself
		// Every library frame counts until the first mod frame returns. With MAX_VANILLA_HOPS of
		// 3, the fourth library frame gives null.
		int hops = 0; // library/Mixin frames passed so far
		while (it.hasNext()) {
			Class<?> cls = it.next().getDeclaringClass();
			// Own frames are skipped only at the top. After the first foreign frame, an own class
			// that is not a library class can be returned.
			if (top && isOwn(cls)) continue;
			top = false;
			if (Mc.isSlotAccessFrame(cls)) continue; // slot accessor frames, never the answer
			if (!SKIPPED.get(cls)) return cls;

			// Fail closed after too many library/Mixin frames.
			if (++hops > MAX_VANILLA_HOPS) return null;
		}
		return null;
	}

	/**
	 * The mod classes on the stack above our hook, nearest first. Consecutive repeats are collapsed, at most
	 * {@link #MAX_VANILLA_HOPS} library/Mixin frames in a row are passed over, and the walk stops at a class of
	 * our own module or once the chain holds {@link #MAX_CHAIN} entries.
	 */
	public static List<Class<?>> callerChain() {
		return WALKER.walk(CallerResolver::findChain);
	}

	private static List<Class<?>> findChain(Stream<StackWalker.StackFrame> frames) {
		Iterator<StackWalker.StackFrame> it = frames.limit(MAX_FRAMES).iterator();
		List<Class<?>> chain = new ArrayList<>(2);
		boolean top = true;
		int hops = 0;
		while (it.hasNext()) {
			Class<?> cls = it.next().getDeclaringClass();
			if (top && isOwn(cls)) continue;
			top = false;
			// An accessor leaf directly under our hook must not become the whole chain; the real mod frames
			// above it carry the evidence.
			if (chain.isEmpty() && Mc.isSlotAccessFrame(cls)) continue;
			if (SKIPPED.get(cls)) {
				// Same budget as callerClass: fail closed beyond it.
				if (++hops > MAX_VANILLA_HOPS) break;
				continue;
			}
			// A class of our own module ends the chain; consecutive repeats are collapsed.
			if (!chain.isEmpty() && isOwn(cls)) break;
			// Classes are compared by identity, so a class recurring after another entry is added
			// again.
			if (chain.isEmpty() || chain.getLast() != cls) chain.add(cls);
			// An own class gets here only as the first entry, because an own class on a non-empty
			// chain already broke out above. It becomes a one-entry chain.
			if (chain.size() >= MAX_CHAIN || isOwn(cls)) break;
			// Unlike findCaller, the budget resets after each mod frame, so it limits each run of
			// library frames separately.
			hops = 0;
		}
		return chain;
	}

	/**
	 * The mod id of the class we are called from, or {@code null} on any doubt.
	 */
	public static @Nullable String callerModId() {
		Class<?> caller = callerClass();
		return caller == null ? null : modIdFor(caller);
	}

	/** The mod id of {@code caller}'s classes, or {@code null} on any doubt. */
	public static @Nullable String modIdFor(Class<?> caller) {
		// Nothing resolves before discovery has indexed jars, so never cache that answer away.
		if (!ModuleIndex.isReady()) return null;

		// Each cached resolution remembers the generation it was resolved under, and is recomputed the
		// moment that goes stale.
		Cached cached = MOD_IDS.get(caller);
		// Removing and then getting forces ClassValue to recompute under the current generation.
		if (cached.generation() != generation) {
			MOD_IDS.remove(caller);
			cached = MOD_IDS.get(caller);
		}
		return cached.modId();
	}

	/**
	 * Volatile, so a bump in invalidate is visible to lookups on other threads.
	 */
	private static volatile int generation;

	/**
	 * Drop every memoised resolution. A resolution depends on config (the alias and unknown-caller tables),
	 * so a stale one can be wrong.
	 */
	public static void invalidate() {
		// Nothing is cleared here. Every entry whose generation differs is recomputed on its next
		// lookup.
		generation++;
	}

	private record Cached(int generation, @Nullable String modId) {}

	/**
	 * Is {@code cls} in our module? {@code Module} instances are compared by identity. Without a named
	 * module, the package name is checked instead.
	 */
	static boolean isOwn(Class<?> cls) {
		return OWN_MODULE.isNamed()
				? cls.getModule() == OWN_MODULE
				: cls.getName().startsWith("soldavan.slots.");
	}

	private static final ClassValue<Cached> MOD_IDS = new ClassValue<>() {
		@Override
		protected Cached computeValue(Class<?> type) {
			// The generation is read before computeModId runs. If invalidate happens meanwhile,
			// this entry is tagged older and recomputed on the next lookup.
			return new Cached(generation, computeModId(type));
		}
	};

	private static @Nullable String computeModId(Class<?> cls) {
		String name = cls.getName();

		// 1. Configured aliases ("prefix=modid") take precedence.
		String modId = null;
		for (String alias : SoldavanConfig.modAliases()) {
			int eq = alias.indexOf('=');
			// Skips entries with no '=' or an empty prefix. An empty prefix would match every
			// class.
			if (eq <= 0) continue;
			if (name.startsWith(alias.substring(0, eq))) {
				// The first matching alias in config order wins. For example, "org.foo.=foo" maps
				// org.foo.Bar to foo.
				modId = alias.substring(eq + 1);
				break;
			}
		}

		// 2. By the jar that defines it.
		if (modId == null) modId = ModuleIndex.modIdOf(cls);

		// 3. Configured unknown callers, matched by mod id, module name or class-name prefix, resolve to nothing.
		String module = cls.getModule().getName();
		// For an unnamed module, module is null and never equals an entry. An entry here overrides
		// an alias match.
		for (String unknown : SoldavanConfig.unknownCallers()) {
			if (!unknown.equals(modId) && !unknown.equals(module) && !name.startsWith(unknown)) continue;
			return null;
		}
		return modId;
	}
}
