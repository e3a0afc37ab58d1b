// Stand-in for Minecraft 1.21.1's TextRenderer (net.minecraft.class_327), intermediary names; a fixed-width font (6 px a character, colour codes take none).
package net.minecraft;

/**
 * Every character counts as 6 px here, where the real renderer takes each glyph's own width from
 * the font.
 */
public class class_327 {
    public static final int CHAR_WIDTH = 6;

    /** getWidth(String) */
    public int method_1727(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else width += CHAR_WIDTH;
        }
        return width;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text instanceof com.mojang.brigadier.Message m ? m.getString() : String.valueOf(text));
    }

    public String method_27523(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += CHAR_WIDTH;
            if (width > maxWidth) return text.substring(0, i);
        }
        return text;
    }
}
