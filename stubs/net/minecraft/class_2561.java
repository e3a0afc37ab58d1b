// Stand-in for Minecraft 1.21.1's Text (net.minecraft.class_2561), intermediary names; literal and translatable texts.
package net.minecraft;

import com.mojang.brigadier.Message;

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
}
