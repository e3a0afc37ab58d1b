// Stand-in for Minecraft 1.21.1's PlayerInventory (net.minecraft.class_1661), intermediary names; 36 main slots, an off hand, a selected slot.
package net.minecraft;

public class class_1661 {
    public static final int MAIN_SIZE = 36;
    public static final int HOTBAR_SIZE = 9;

    public final class_2371<class_1799> field_7547 = class_2371.method_10213(MAIN_SIZE, class_1799.field_8037);
    public final class_2371<class_1799> offHand = class_2371.method_10213(1, class_1799.field_8037);
    public int selectedSlot;
    public final class_1657 player;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    public class_1799 getMainHandStack() {
        return selectedSlot >= 0 && selectedSlot < HOTBAR_SIZE ? field_7547.get(selectedSlot) : class_1799.field_8037;
    }

    /**
     * Moves as much of the stack as fits into the main slots: first onto stacks of the same item and
     * components (up to their maximum count), then into empty slots. The given stack shrinks by what
     * moved; true if anything moved.
     */
    public boolean insertStack(class_1799 stack) {
        int before = stack.method_7947();
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 slot = field_7547.get(i);
            // Slots are matched in index order only; the game first tries the selected slot and
            // the off hand.
            if (!slot.method_7960() && class_1799.method_31577(slot, stack)) {
                int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
                if (moved > 0) {
                    slot.method_7933(moved);
                    stack.method_7934(moved);
                }
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                class_1799 placed = stack.method_7972();
                int moved = Math.min(stack.method_7947(), placed.method_7914());
                placed.method_7939(moved);
                field_7547.set(i, placed);
                stack.method_7934(moved);
            }
        }
        return stack.method_7947() < before;
    }

    /** Calls each main-slot item's inventory tick, as the game does every player tick. */
    public void updateItems() {
        for (int i = 0; i < field_7547.size(); i++) {
            class_1799 stack = field_7547.get(i);
            if (!stack.method_7960()) {
                stack.method_7909().method_7888(stack, player.method_37908(), player, i, i == selectedSlot);
            }
        }
    }
}
