// Stand-in for Architectury's DeferredRegister (dev.architectury.registry.registries.DeferredRegister): keeps suppliers until register() puts their values into the registry of that key.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public class DeferredRegister<T> {
    private final class_5321<class_2378<T>> registryKey;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private class_2378<T> registry;

    private DeferredRegister(class_5321<class_2378<T>> registryKey) {
        this.registryKey = registryKey;
    }

    /**
     * The mod id is ignored in this stub, unlike Architectury, which keeps it.
     */
    public static <T> DeferredRegister<T> create(String modId, class_5321<class_2378<T>> registryKey) {
        return new DeferredRegister<>(registryKey);
    }

    /** Before register() the value is only promised; afterwards each new entry is registered at once, as in Architectury. */
    public <R extends T> RegistrySupplier<R> register(class_2960 id, Supplier<? extends R> supplier) {
        Entry<R> entry = new Entry<>(id, supplier);
        entries.add(entry);
        if (registry != null) {
            entry.registerInto(registry);
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    public void register() {
        if (registry != null) {
            return;
        }
        class_2378<T> target = (class_2378<T>) class_7923.lookup(registryKey);
        if (target == null) {
            throw new IllegalStateException("No registry for " + registryKey);
        }
        registry = target;
        for (Entry<? extends T> entry : entries) {
            entry.registerInto(target);
        }
    }

    private static final class Entry<R> implements RegistrySupplier<R> {
        private final class_2960 id;
        private final Supplier<? extends R> supplier;
        private R value;

        Entry(class_2960 id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        <V> void registerInto(class_2378<V> registry) {
            @SuppressWarnings("unchecked")
            V registered = class_2378.method_10230(registry, id, (V) supplier.get());
            value = (R) registered;
        }

        @Override
        public R get() {
            if (value == null) {
                throw new IllegalStateException("Registry Object not present: " + id);
            }
            return value;
        }
    }
}
