// Stand-in for Minecraft 1.21.1's WorldSavePath (net.minecraft.class_5218), intermediary names; a path below the world directory.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    public class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    /** getRelativePath */
    public String method_27423() {
        return relativePath;
    }
}
