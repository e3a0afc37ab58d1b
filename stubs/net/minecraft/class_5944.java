// Stand-in for Minecraft 1.21.1's ShaderProgram (net.minecraft.class_5944), intermediary names; a named shader.
package net.minecraft;

public class class_5944 {
    public final String name;

    public class_5944(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
