// Stand-in for Minecraft 1.21.1's NbtList (net.minecraft.class_2499), intermediary names; a list of NBT elements.
package net.minecraft;

import java.util.ArrayList;

/**
 * Mixed element types allowed, unlike the game.
 */
public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    public class_2499() {
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < size(); i++) out.append(i == 0 ? "" : ",").append(get(i));
        return out.append(']').toString();
    }
}
