// Stand-in for Minecraft 1.21.1's ModelIdentifier (net.minecraft.class_1091), intermediary names; a model id plus its variant.
package net.minecraft;

public record class_1091(class_2960 id, String variant) {
    @Override
    public String toString() { return id + "#" + variant; }
}
