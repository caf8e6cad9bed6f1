// Stand-in for Minecraft 1.21.1's StateDefinition: every combination of an owner's property values, one state each.
package net.minecraft.world.level.block.state;

import java.util.*;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        // Keeps properties in the order they were added, while the game sorts them by name.
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> values = java.util.Collections.unmodifiableMap(c);
            states.put(values, factory.create(owner, values));
        }
    }

    public S any() {
        return states.values().iterator().next();
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    public S lookup(Map<Property<?>, Comparable<?>> values) {
        S s = states.get(values);
        if (s == null) throw new IllegalArgumentException("No state " + values + " for " + owner);
        return s;
    }

    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Rejects only duplicate names, while the game also rejects names outside lowercase
         * letters, digits and underscore, and properties with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.stream().anyMatch(q -> q.getName().equals(p.getName())))
                    throw new IllegalArgumentException(owner + " has property " + p.getName() + " twice");
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
