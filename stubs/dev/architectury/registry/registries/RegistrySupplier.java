// Stand-in for Architectury's RegistrySupplier (dev.architectury.registry.registries.RegistrySupplier).
package dev.architectury.registry.registries;

import java.util.function.Supplier;

public interface RegistrySupplier<T> extends Supplier<T> {
    @Override
    T get();
}
