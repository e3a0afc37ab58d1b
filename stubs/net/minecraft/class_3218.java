// Stand-in for Minecraft 1.21.1's ServerWorld (net.minecraft.class_3218), intermediary names; the server side of a world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;
import standin.Geometry;
import standin.Recorded;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(false, key);
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    /** ServerWorld.tick: advances time, then ticks the entities. Mixins inject at its TAIL. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        // Only time and entities advance; vanilla also ticks weather, chunks, block ticks and
        // raids.
        tickTime();
        tickEntities();
    }

    @Override
    protected void onEntityAdded(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : getEntities()) {
            if (entity instanceof class_3222 player && !player.method_31481()) {
                players.add(player);
            }
        }
        return players;
    }

    public class_1297 method_14190(UUID uuid) {
        return findByUuid(uuid);
    }

    public Iterable<class_1297> method_27909() {
        return getEntities();
    }

    public class_3485 method_14183() {
        return server.getStructureTemplateManager();
    }

    /** The particle packets sent this tick, which the host delivers to the client's world. */
    public final java.util.List<ParticlePacket> particlePackets = new java.util.ArrayList<>();

    public record ParticlePacket(class_2394 particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ,
            double speed) {
    }

    /** Sends the particles to the players within 32 blocks (recorded once); returns how many players got them. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double deltaX, double deltaY,
            double deltaZ, double speed) {
        int sent = 0;
        class_243 at = new class_243(x, y, z);
        for (class_3222 player : method_18456()) {
            if (player.method_19538().method_1025(at) < 32.0 * 32.0) {
                sent++;
            }
        }
        Recorded.particles.add(side() + particle + " x" + count + " at " + Geometry.fmt(x, y, z) + " spread "
                + Geometry.fmt(deltaX, deltaY, deltaZ) + String.format(java.util.Locale.ROOT, " speed %.2f", speed));
        // Queued once for every player in range; vanilla sends one packet to each such player.
        if (sent > 0) particlePackets.add(new ParticlePacket(particle, x, y, z, count, deltaX, deltaY, deltaZ, speed));
        return sent;
    }
}
