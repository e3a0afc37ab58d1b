// Stand-in for Minecraft 1.21.1's SpriteProvider (net.minecraft.class_4002), intermediary names; a sprite is stood in for by its texture id.
package net.minecraft;

public interface class_4002 {
    /** getSprite(age, maxAge): the sprite for that point of a particle's life. */
    class_2960 method_18139(int age, int maxAge);
}
