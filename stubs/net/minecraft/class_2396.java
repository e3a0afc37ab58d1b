// Stand-in for Minecraft 1.21.1's ParticleType (net.minecraft.class_2396), intermediary names; a particle kind named by its registry id.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    @Override
    public String toString() {
        class_2960 id = class_7923.field_41180.method_10221(this);
        return id == null ? "unregistered_particle" : id.toString();
    }
}
