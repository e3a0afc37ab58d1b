// Stand-in for Minecraft 1.21.1's RenderLayer (net.minecraft.class_1921), intermediary names; a named layer with its vertex layout.
package net.minecraft;

public abstract class class_1921 {
    public final String name;
    public final class_293 format;
    public final class_293.class_5596 mode;

    protected class_1921(String name, class_293 format, class_293.class_5596 mode) {
        this.name = name;
        this.format = format;
        this.mode = mode;
    }

    @Override
    public String toString() { return name; }
}
