// Stand-in for NeoForge's ModConfigSpec: typed, commented, validated values read from a night-config config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.*;
import java.util.*;
import java.util.function.*;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private final Set<List<String>> valuePaths = new HashSet<>(), sections = new HashSet<>();
    private volatile CommentedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) {
            v.spec = this;
            valuePaths.add(v.path);
            for (int i = 1; i < v.path.size(); i++) sections.add(v.path.subList(0, i));
        }
    }

    public boolean isLoaded() { return config != null; }

    @Override public void acceptConfig(CommentedConfig config) {
        this.config = config;
        values.forEach(v -> v.cached = null);
    }

    @Override public boolean isCorrect(CommentedConfig c) {
        for (ConfigValue<?> v : values) if (!v.test(c.get(v.path))) return false;
        return unknown(c, List.of()).isEmpty();
    }

    @Override public int correct(CommentedConfig c) {
        List<List<String>> extra = unknown(c, List.of());
        extra.forEach(c::remove);
        int fixed = extra.size();
        for (ConfigValue<?> v : values) {
            if (!v.test(c.get(v.path))) { c.set(v.path, v.correct(c.get(v.path))); fixed++; }
            c.setComment(v.path, v.fullComment());
        }
        sectionComments.forEach(c::setComment);
        return fixed;
    }

    private List<List<String>> unknown(UnmodifiableConfig c, List<String> prefix) {
        List<List<String>> out = new ArrayList<>();
        for (UnmodifiableConfig.Entry e : c.entrySet()) {
            List<String> p = new ArrayList<>(prefix);
            p.add(e.getKey());
            if (valuePaths.contains(p)) continue;
            if (e.getValue() instanceof UnmodifiableConfig sub && sections.contains(p)) out.addAll(unknown(sub, p));
            else out.add(p);
        }
        return out;
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public Builder comment(String... lines) { this.comment = String.join("\n", lines); return this; }

        public Builder push(String path) {
            current.addAll(List.of(path.split("\\.")));
            if (comment != null) sectionComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Attempted to pop " + count + " levels of " + current);
            for (int i = 0; i < count; i++) current.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.stream().anyMatch(v -> v.path.equals(value.path))) throw new IllegalArgumentException("Duplicate config path " + value.path);
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(current);
            p.addAll(List.of(name.split("\\.")));
            return List.copyOf(p);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max, comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max, comment));
        }

        /**
         * newElementSupplier is ignored here, whereas NeoForge keeps it in the value's spec for
         * adding new list entries.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return list(path, defaultValue, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> list(String path, List<? extends T> def, Predicate<Object> element, boolean allowEmpty) {
            Predicate<Object> valid = o -> o instanceof List<?> l && (allowEmpty || !l.isEmpty()) && l.stream().allMatch(element);
            return add(new ConfigValue<>(path(path), () -> def, comment, valid, null) {
                @Override Object correct(Object raw) {
                    if (!(raw instanceof List<?> l)) return getDefault();
                    List<Object> kept = new ArrayList<>(l);
                    kept.removeIf(element.negate());
                    return allowEmpty || !kept.isEmpty() ? kept : getDefault();
                }
            });
        }

        public ModConfigSpec build() { return new ModConfigSpec(values, new LinkedHashMap<>(sectionComments)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final String comment, rangeComment;
        private final Predicate<Object> validator;
        ModConfigSpec spec;
        T cached;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, String comment, Predicate<Object> validator, String rangeComment) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.comment = comment;
            this.validator = validator;
            this.rangeComment = rangeComment;
        }

        public T getDefault() { return defaultSupplier.get(); }

        boolean test(Object raw) { return raw != null && validator.test(raw); }

        Object correct(Object raw) { return getDefault(); }

        String fullComment() {
            if (rangeComment == null) return comment;
            return comment == null ? rangeComment : comment + "\n" + rangeComment;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) { return (T) raw; }

        @Override public T get() {
            CommentedConfig c = spec == null ? null : spec.config;
            if (c == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            T v = cached;
            if (v == null) {
                Object raw = c.get(path);
                cached = v = raw == null ? getDefault() : convert(raw);
            }
            return v;
        }

        public void set(T value) {
            CommentedConfig c = spec == null ? null : spec.config;
            if (c == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            c.set(path, value);
            cached = value;
        }
    }

    private static boolean integral(Object o) {
        return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) {
            super(path, () -> def, comment, o -> o instanceof Boolean, null);
        }
    }

    /**
     * An out-of-range integer falls back to the base correct and is reset to the default here,
     * whereas NeoForge clamps it to the nearest bound; so 15 with range 0 ~ 10 becomes the
     * default, not 10. The range comment is always "min ~ max", even for open-ended ranges that
     * NeoForge writes as "> min" or "< max".
     */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, int min, int max, String comment) {
            super(path, () -> def, comment, o -> integral(o) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max,
                    "Range: " + min + " ~ " + max);
        }

        @Override protected Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    /**
     * No builder method creates a LongValue here, unlike NeoForge's long overload of
     * defineInRange.
     */
    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long def, long min, long max, String comment) {
            super(path, () -> def, comment, o -> integral(o) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max,
                    "Range: " + min + " ~ " + max);
        }

        @Override protected Long convert(Object raw) { return ((Number) raw).longValue(); }
    }

    /**
     * As with IntValue, an out-of-range number is reset to the default rather than clamped to min
     * or max as in NeoForge.
     */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, double min, double max, String comment) {
            super(path, () -> def, comment, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    "Range: " + min + " ~ " + max);
        }

        @Override protected Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
