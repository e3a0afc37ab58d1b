// Stand-in for Minecraft 1.21.1's CommandRegistryAccess (net.minecraft.class_7157), intermediary names; handed to command registration, the commands read nothing from it.
package net.minecraft;

public interface class_7157 {
}
