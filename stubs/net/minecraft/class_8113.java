// Stand-in for Minecraft 1.21.1's DisplayEntity (net.minecraft.class_8113) and TextDisplayEntity, intermediary names; display settings kept as NBT.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class class_8113 extends class_1297 {
    /** The display settings read from NBT ("transformation", "brightness", "billboard", ...), written back as they were read. */
    protected final Map<String, class_2520> displayData = new LinkedHashMap<>();

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
        method_5875(true);
    }

    protected abstract Set<String> displayKeys();

    /** Displays do not move by themselves. */
    @Override
    protected boolean canMove() {
        return false;
    }

    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        displayData.forEach((key, value) -> nbt.method_10566(key, value));
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        for (String key : nbt.method_10541()) {
            if (displayKeys().contains(key)) {
                // Known keys are kept as raw NBT and written back unchanged, without the decoding
                // the game does into each setting; other keys are dropped.
                displayData.put(key, nbt.method_10580(key));
            }
        }
    }

    public static class class_8123 extends class_8113 {
        private static final Set<String> KEYS = Set.of("transformation", "interpolation_duration", "start_interpolation",
                "teleport_duration", "billboard", "brightness", "view_range", "shadow_radius", "shadow_strength", "width",
                "height", "glow_color_override", "text", "line_width", "text_opacity", "background", "shadow", "see_through",
                "default_background", "alignment");

        private String textJson = "";

        public class_8123(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        @Override
        public void method_5651(class_2487 nbt) {
            super.method_5651(nbt);
            if (nbt.method_10541().contains("text")) {
                textJson = nbt.method_10558("text");
            }
        }

        @Override
        protected Set<String> displayKeys() {
            return KEYS;
        }

        /** The shown text: the plain string of the "text" JSON component (empty when none). */
        public String getText() {
            if (textJson.isEmpty()) {
                return "";
            }
            try {
                // Only the "text" strings of the component and its "extra" parts are read, so
                // translated, score or keybind components give no text here, unlike the game's
                // full text parsing.
                return plain(JsonParser.parseString(textJson));
            } catch (RuntimeException e) {
                return textJson;
            }
        }

        private static String plain(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return element.getAsString();
            }
            StringBuilder out = new StringBuilder();
            if (element.isJsonArray()) {
                element.getAsJsonArray().forEach(part -> out.append(plain(part)));
            } else if (element.isJsonObject()) {
                if (element.getAsJsonObject().has("text")) {
                    out.append(element.getAsJsonObject().get("text").getAsString());
                }
                if (element.getAsJsonObject().has("extra")) {
                    out.append(plain(element.getAsJsonObject().get("extra")));
                }
            }
            return out.toString();
        }

        @Override
        public String describe() {
            return super.describe() + " text \"" + getText() + "\"";
        }
    }
}
