// Stand-in for Minecraft 1.21.1's ClientWorld (net.minecraft.class_638), intermediary names; the client's copy of a world (a World with isClient set).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(true, key);
    }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : getEntities()) {
            if (entity instanceof class_742 player && !player.method_31481()) players.add(player);
        }
        return players;
    }

    /** The live particles that registered factories built; the world frame draws them. */
    public final List<class_703> particles = new ArrayList<>();

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        super.method_8406(effect, x, y, z, vx, vy, vz);
        class_2396 type = effect.method_10295();
        // The factory gets a sprite provider that overrides nothing; Minecraft hands it the
        // particle type's sprites.
        class_707 factory = ParticleFactoryRegistry.getInstance().createFactory(type, new FabricSpriteProvider() { });
        if (factory != null) particles.add(factory.method_3090(effect, this, x, y, z, vx, vy, vz));
    }

    /** Ticks the particles and drops the dead ones. */
    public void tickParticles() {
        particles.forEach(class_703::method_3070);
        particles.removeIf(particle -> !particle.method_3086());
    }
}
