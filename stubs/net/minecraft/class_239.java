// Stand-in for Minecraft 1.21.1's HitResult (net.minecraft.class_239), intermediary names.
package net.minecraft;

/**
 * The base for hit results: a hit position plus a kind.
 */
public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_17784() {
        return pos;
    }

    public abstract class_240 method_17783();

    public enum class_240 {
        field_1333,
        field_1332,
        field_1331
    }
}
