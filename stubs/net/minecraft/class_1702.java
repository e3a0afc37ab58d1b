// Stand-in for Minecraft 1.21.1's HungerManager (net.minecraft.class_1702), intermediary names; a player's food level.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;

    /** getFoodLevel */
    public int method_7586() {
        return foodLevel;
    }

    /** setFoodLevel */
    public void method_7580(int foodLevel) {
        this.foodLevel = foodLevel;
    }
}
