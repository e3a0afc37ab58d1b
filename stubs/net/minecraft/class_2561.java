// Stand-in for Minecraft 1.21.1's Text (net.minecraft.class_2561), intermediary names; literal and translatable texts.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    /** translatable(key) */
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key);
    }

    /** translatable(key, args) */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    /** getStyle */
    class_2583 method_10866();

    /** getSiblings */
    List<class_2561> method_10855();
}
