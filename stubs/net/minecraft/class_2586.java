// Stand-in for Minecraft 1.21.1's BlockEntity (net.minecraft.class_2586), intermediary names; the data a block keeps at a position
// (a plain one, which the world makes for each block that has one in the game).
package net.minecraft;

public class class_2586 {
    protected final class_2338 pos;
    protected class_2680 cachedState;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.cachedState = state;
    }

    /** getPos */
    public class_2338 method_11016() {
        return pos;
    }

    /** getCachedState */
    public class_2680 method_11010() {
        return cachedState;
    }
}
