package soldavan.slots;

import soldavan.platform.Mc;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

import org.jspecify.annotations.Nullable;

/**
 * The mod id of any class, from the jar that defines it. Also answers which mods depend on a mod, and
 * whether one mod requires another.
 */
public final class ModuleIndex {
	private ModuleIndex() {}

	/** Module name to mod ids. Built once the mod list is available. */
	private static volatile @Nullable Map<String, List<String>> index;
	/**
	 * Built lazily from ModList on the first call after it exists, then kept. Racing callers may
	 * each build, and the last write wins.
	 */
	private static volatile @Nullable Map<String, Set<String>> dependents;
	private static volatile @Nullable Map<String, Set<String>> required;

	/** Whether the discovered mod set is queryable yet. Never caches a premature miss. */
	public static boolean isReady() {
		return index() != null;
	}

	/**
	 * The first mod id of a class's module, or {@code null} if the module is unnamed or unknown.
	 */
	public static @Nullable String modIdOf(Class<?> cls) {
		Map<String, List<String>> idx = index();
		Module module = cls.getModule();
		if (idx == null || !module.isNamed()) return null;
		List<String> ids = idx.get(module.getName());
		// For a jar declaring several mods, the first listed mod id answers.
		return ids == null ? null : ids.getFirst();
	}

	/**
	 * The mods declaring any dependency on {@code modId}.
	 */
	public static Set<String> dependentsOf(String modId) {
		Map<String, Set<String>> deps = dependents;
		if (deps == null) {
			ModList ml = ModList.get();
			// Nothing is cached before ModList exists, so a later call builds the map.
			if (ml == null) return Set.of();
			Map<String, Set<String>> built = new HashMap<>();
			for (IModInfo m : ml.getMods()) {
				for (var dep : m.getDependencies()) {
					// Inverted map: the key is the depended-on mod, the value is its declarers.
					// Every dependency type counts.
					built.computeIfAbsent(dep.getModId(), k -> new HashSet<>()).add(m.getModId());
				}
			}
			deps = built;
			dependents = built;
		}
		return deps.getOrDefault(modId, Set.of());
	}

	/**
	 * Whether {@code modId} declares {@code other} as a REQUIRED (non-optional) dependency, transitively.
	 */
	public static boolean requires(String modId, String other) {
		Map<String, Set<String>> req = required;
		if (req == null) {
			ModList ml = ModList.get();
			if (ml == null) return false;
			Map<String, Set<String>> built = new HashMap<>();
			for (IModInfo m : ml.getMods()) {
				for (var dep : m.getDependencies()) {
					if (dep.getType() == IModInfo.DependencyType.REQUIRED) {
						// Keyed by the declaring mod, and only REQUIRED edges are kept. Optional
						// dependencies never make requires() true.
						built.computeIfAbsent(m.getModId(), k -> new HashSet<>()).add(dep.getModId());
					}
				}
			}
			req = built;
			required = built;
		}
		// Walk the chain. Keeping the set of seen nodes makes a cyclic declaration terminate instead of looping.
		Set<String> seen = new HashSet<>();
		ArrayDeque<String> todo = new ArrayDeque<>(List.of(modId));
		while (!todo.isEmpty()) {
			// If a requires b and b requires c, then requires(a, c) is true. requires(x, x) is
			// true only when x lies on a required cycle.
			for (String dep : req.getOrDefault(todo.pop(), Set.of())) {
				if (dep.equals(other)) return true;
				if (seen.add(dep)) todo.push(dep);
			}
		}
		return false;
	}

	private static @Nullable Map<String, List<String>> index() {
		Map<String, List<String>> idx = index;
		if (idx != null) return idx;

		ModList ml = ModList.get();
		if (ml == null) return null; // discovery not finished: resolve nothing, and cache nothing

		Map<String, List<String>> built = new HashMap<>();
		for (IModFileInfo file : ml.getModFiles()) {
			// Only ModFile entries give a module name. Classes from other files resolve to null.
			if (!(file.getFile() instanceof ModFile modFile)) continue;
			if (file.getMods().isEmpty()) continue;
			// putIfAbsent keeps the first file seen for a module name. Files without mods are
			// never indexed.
			built.putIfAbsent(Mc.moduleName(modFile), file.getMods().stream().map(IModInfo::getModId).toList());
		}
		index = built;
		return built;
	}
}
