// Stand-in for Minecraft 1.21.1's FoodComponent (net.minecraft.class_4174), intermediary names; what eating an item gives.
package net.minecraft;

public record class_4174(int nutrition, float saturation, boolean canAlwaysEat) {
}
