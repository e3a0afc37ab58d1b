// Stand-in for Minecraft 1.21.1's World (net.minecraft.class_1937), intermediary names; a flat block map, entities, time; no game rules.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import standin.Geometry;
import standin.Recorded;

public abstract class class_1937 implements class_1922 {
    private static final class_5321<class_2378<class_1937>> DIMENSION = class_5321.method_29180(class_2960.method_60655("minecraft", "dimension"));
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");
    public static final int BOTTOM_Y = -64;
    public static final int TOP_Y = 320;
    /** The flat world: stone below this height, air from it up. */
    public static final int GROUND_Y = 64;

    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43047();
    private final class_5321<class_1937> registryKey;
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, class_2586> blockEntities = new HashMap<>();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final class_8109 damageSources = new class_8109();
    private long time;

    protected class_1937(boolean isClient, class_5321<class_1937> key) {
        this.field_9236 = isClient;
        this.registryKey = key;
    }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(DIMENSION, class_2960.method_60655("minecraft", path));
    }

    public class_5321<class_1937> getRegistryKey() {
        return registryKey;
    }

    public class_5455 method_30349() {
        return class_5455.STANDIN;
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    // ---- time ----

    public long method_8510() {
        return time;
    }

    public void tickTime() {
        time++;
    }

    // ---- blocks ----

    protected class_2680 defaultState(int y) {
        return (y < GROUND_Y ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(Geometry.pack(pos));
        return state != null ? state : defaultState(pos.method_10264());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        int y = pos.method_10264();
        if (y < BOTTOM_Y || y >= TOP_Y || method_8320(pos) == state) {
            return false;
        }
        // Unlike the game, setting a block here triggers no neighbour updates, block callbacks or
        // lighting changes.
        blocks.put(Geometry.pack(pos), state);
        // The block entity is dropped and remade even when only the state of the same block
        // changes; the game keeps it in that case.
        blockEntities.remove(Geometry.pack(pos));
        if (state.method_26204().settings.blockEntity) {
            blockEntities.put(Geometry.pack(pos), new class_2586());
        }
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        // The game puts the position's fluid block in place, so a waterlogged block leaves water,
        // and passes the move flag on; this stub always sets air and ignores move.
        return method_8501(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_22347(class_2338 pos) {
        return method_8320(pos).method_26215();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(Geometry.pack(pos));
    }

    /** Positions whose block differs from the flat world, sorted by x, then y, then z. */
    public Map<class_2338, class_2680> changedBlocks() {
        TreeMap<long[], class_2680> sorted = new TreeMap<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0])
                : a[1] != b[1] ? Long.compare(a[1], b[1]) : Long.compare(a[2], b[2]));
        for (Map.Entry<Long, class_2680> e : blocks.entrySet()) {
            class_2338 pos = Geometry.unpack(e.getKey());
            if (e.getValue() != defaultState(pos.method_10264())) {
                sorted.put(new long[] {pos.method_10263(), pos.method_10264(), pos.method_10260()}, e.getValue());
            }
        }
        Map<class_2338, class_2680> result = new LinkedHashMap<>();
        sorted.forEach((k, v) -> result.put(new class_2338((int) k[0], (int) k[1], (int) k[2]), v));
        return result;
    }

    /** For the host: the client's copy of this world takes the server world's blocks, block entities and time. */
    public void copyBlocksFrom(class_1937 source) {
        blocks.clear();
        blocks.putAll(source.blocks);
        blockEntities.clear();
        blockEntities.putAll(source.blockEntities);
        time = source.time;
    }

    public static boolean isSolid(class_2680 state) {
        return !state.method_26215() && !state.method_27852(class_2246.field_31037);
    }

    /** Whether any solid block (a full cube here) overlaps the box. */
    public boolean collidesWithBlocks(class_238 box) {
        int x1 = (int) Math.floor(box.field_1323);
        int y1 = (int) Math.floor(box.field_1322);
        int z1 = (int) Math.floor(box.field_1321);
        int x2 = (int) Math.ceil(box.field_1320) - 1;
        int y2 = (int) Math.ceil(box.field_1325) - 1;
        int z2 = (int) Math.ceil(box.field_1324) - 1;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    if (isSolid(method_8320(new class_2338(x, y, z)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean method_8587(class_1297 entity, class_238 box) {
        // Only full-cube block overlap is tested; the game also uses real block shapes,
        // hard-collision entities and the world border, so half blocks and boats block
        // differently.
        return !collidesWithBlocks(box);
    }

    // ---- entities ----

    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5628()) || findByUuid(entity.method_5667()) != null) {
            return false;
        }
        entity.setWorld(this);
        entities.put(entity.method_5628(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(class_1297 entity) {
    }

    /** Takes the entity out of this world's list (the entity decides whether it counts as removed). */
    public void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628(), entity);
    }

    public List<class_1297> getEntities() {
        return new ArrayList<>(entities.values());
    }

    protected class_1297 findByUuid(UUID uuid) {
        for (class_1297 entity : entities.values()) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity != except && !entity.method_31481() && entity.method_5829().method_994(box)
                    && (predicate == null || predicate.test(entity))) {
                result.add(entity);
            }
        }
        return result;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().method_994(box)) {
                T cast = type.cast(entity);
                if (predicate == null || predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    public abstract List<? extends class_1657> method_18456();

    public class_1657 method_18470(UUID uuid) {
        for (class_1657 player : method_18456()) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Ticks every entity once (entities spawned during the tick wait for the next one). */
    public void tickEntities() {
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (!entity.method_31481() && entity.method_37908() == this) {
                // Unlike the game, riders are ticked on their own here, and only tick() runs,
                // without the position reset and age increase the game performs around it.
                entity.tick();
            }
        }
    }

    // ---- sounds, particles, explosions ----

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        recordSound(sound, category.method_14840(), x, y, z, volume, pitch, except);
    }

    /**
     * Records a sound as the game would play it: a server plays it to every player but {@code except};
     * a client plays it only for its own player, who is the one passed as {@code except}.
     */
    public void recordSound(Object sound, String category, double x, double y, double z, float volume, float pitch, class_1657 except) {
        if (field_9236 && except == null) {
            return;
        }
        String exceptText = !field_9236 && except != null ? " (not to " + except.method_5477().getString() + ")" : "";
        Recorded.sounds.add(String.format(Locale.ROOT, "%s%s %s vol %.2f pitch %.2f at %s%s", side(), sound, category, volume, pitch,
                Geometry.fmt(x, y, z), exceptText));
    }

    protected String side() {
        return field_9236 ? "[client] " : "[server] ";
    }

    /** The game draws particles added this way on the client only. */
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        if (field_9236) {
            Recorded.particles.add(side() + effect + " at " + Geometry.fmt(x, y, z) + " velocity " + Geometry.fmt(vx, vy, vz));
        }
    }

    /** A plain explosion (see class_1927), on the server only. */
    public void explode(class_1297 source, double x, double y, double z, float power, boolean destroyBlocks) {
        if (!field_9236) {
            new class_1927(this, source, x, y, z, power, destroyBlocks).explode();
        }
    }
}
