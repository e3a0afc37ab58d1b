// Stand-in for Minecraft 1.21.1's Registries (net.minecraft.class_7923), intermediary names; in-memory registries with raw ids.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_7923 {
    private static final Map<class_2960, class_2378<?>> ROOT = new LinkedHashMap<>();

    public static final class_7922<class_2248> field_41175 = create(class_7924.BLOCK, "air");
    public static final class_7922<class_1792> field_41178 = create(class_7924.ITEM, "air");
    public static final class_7922<class_1299<?>> field_41177 = create(class_7924.ENTITY_TYPE, "pig");
    public static final class_2378<class_2396<?>> field_41180 = create(class_7924.PARTICLE_TYPE, null);
    public static final class_2378<class_1320> field_41190 = create(class_7924.ATTRIBUTE, null);
    public static final class_2378<class_1291> field_41174 = create(class_7924.STATUS_EFFECT, null);
    public static final class_2378<class_3414> SOUND_EVENT = create(class_7924.field_41225, null);
    public static final class_2378<class_9331<?>> DATA_COMPONENT_TYPE = create(class_7924.field_49659, null);
    /**
     * The game keeps structures, template pools and enchantments in registries loaded from data
     * packs rather than in these static ones; here they hold only the few entries bootstrap adds.
     */
    public static final class_2378<class_1887> ENCHANTMENT = create(class_7924.field_41265, null);
    public static final class_2378<class_3195> STRUCTURE = create(class_7924.field_41246, null);
    public static final class_2378<class_3785> TEMPLATE_POOL = create(class_7924.field_41249, null);

    private static boolean bootstrapped;

    private static <T> Simple<T> create(class_5321<? extends class_2378<T>> key, String defaultPath) {
        Simple<T> registry = new Simple<>(key, defaultPath == null ? null : class_2960.method_60656(defaultPath));
        ROOT.put(key.method_29177(), registry);
        return registry;
    }

    /** Stand-in: the registry with that key, or null. */
    public static class_2378<?> lookup(class_5321<? extends class_2378<?>> key) {
        return ROOT.get(key.method_29177());
    }

    /**
     * Stand-in for the game's bootstrap, run once on the first read of any registry (a host may call it at start-up):
     * loads the vanilla constants classes, which register themselves from their static initialisers, then registers
     * the entries of class_1294.ALL, class_5134.ALL and class_1299.ALL and a few structures, template pools and
     * enchantments.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (Class<?> c : List.of(class_3417.class, class_2246.class, class_1802.class, class_2398.class, class_9334.class)) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (class_6880<class_1291> effect : class_1294.ALL) {
            field_41174.add(class_2960.method_60656(effect.comp_349().id), effect.comp_349());
        }
        for (class_6880<class_1320> attribute : class_5134.ALL) {
            field_41190.add(class_2960.method_60656(attribute.comp_349().id), attribute.comp_349());
        }
        for (class_1299<?> type : class_1299.ALL) {
            field_41177.add(class_2960.method_60656(type.id), type);
        }
        for (String path : List.of("village_plains", "pillager_outpost", "desert_pyramid", "igloo")) {
            STRUCTURE.add(class_2960.method_60656(path), new class_3195());
        }
        for (String path : List.of("village/plains/town_centers", "pillager_outpost/base_plates")) {
            TEMPLATE_POOL.add(class_2960.method_60656(path), new class_3785());
        }
        ENCHANTMENT.add(class_2960.method_60656("sharpness"), new class_1887());
        ENCHANTMENT.add(class_2960.method_60656("knockback"), new class_1887());
        ENCHANTMENT.add(class_2960.method_60656("unbreaking"), new class_1887());
    }

    /** Stand-in registry: ids, raw ids and entries, optionally with a default id for unknown lookups. */
    public static final class Simple<T> implements class_7922<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final class_2960 defaultId;
        private final List<class_6880.class_6883<T>> byRaw = new ArrayList<>();
        private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
        private final Map<T, Integer> rawIds = new IdentityHashMap<>();

        Simple(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
            this.key = key;
            this.defaultId = defaultId;
        }

        @Override
        public synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
            class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
            class_6880.class_6883<T> old = byId.put(id, ref);
            if (old != null) {
                int raw = rawIds.remove(old.comp_349());
                byRaw.set(raw, ref);
                rawIds.put(value, raw);
            } else {
                rawIds.put(value, byRaw.size());
                byRaw.add(ref);
            }
            return ref;
        }

        private T defaultValue() {
            class_6880.class_6883<T> ref = defaultId == null ? null : byId.get(defaultId);
            return ref == null ? null : ref.comp_349();
        }

        @Override
        public T method_10223(class_2960 id) {
            bootstrap();
            class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
            return ref != null ? ref.comp_349() : defaultValue();
        }

        @Override
        public Optional<T> method_17966(class_2960 id) {
            bootstrap();
            class_6880.class_6883<T> ref = id == null ? null : byId.get(id);
            return ref == null ? Optional.empty() : Optional.of(ref.comp_349());
        }

        @Override
        public class_2960 method_10221(T value) {
            bootstrap();
            Integer raw = rawIds.get(value);
            return raw != null ? byRaw.get(raw).method_40237().method_29177() : defaultId;
        }

        @Override
        public Set<class_2960> method_10235() {
            bootstrap();
            return Collections.unmodifiableSet(byId.keySet());
        }

        @Override
        public int method_10206(T value) {
            bootstrap();
            Integer raw = rawIds.get(value);
            return raw == null ? -1 : raw;
        }

        @Override
        public T method_10200(int rawId) {
            bootstrap();
            return rawId >= 0 && rawId < byRaw.size() ? byRaw.get(rawId).comp_349() : defaultValue();
        }

        @Override
        public class_6880<T> method_47983(T value) {
            bootstrap();
            Integer raw = rawIds.get(value);
            return raw != null ? byRaw.get(raw) : class_6880.method_40223(value);
        }

        @Override
        public Iterator<T> iterator() {
            bootstrap();
            // Iterates over a copy, so adding entries during iteration does not fail, unlike the
            // game, which iterates its live list.
            Iterator<class_6880.class_6883<T>> it = new ArrayList<>(byRaw).iterator();
            return new Iterator<>() {
                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public T next() {
                    return it.next().comp_349();
                }
            };
        }

        @Override
        public String toString() {
            return "Registry[" + key.method_29177() + "]";
        }
    }
}
