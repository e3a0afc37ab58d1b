// Stand-in for Minecraft 1.21.1's CommandRegistryAccess (net.minecraft.class_7157), intermediary names; the registries commands may read.
package net.minecraft;

public interface class_7157 {
    class_5455 registryManager();

    static class_7157 of(class_5455 registries) {
        return () -> registries;
    }
}
