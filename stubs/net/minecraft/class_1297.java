// Stand-in for Minecraft 1.21.1's Entity (net.minecraft.class_1297), intermediary names; plain state, no game rules.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import standin.Geometry;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private class_238 boundingBox;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_2561 customName;
    private boolean noGravity;
    private boolean glowing;
    private boolean invulnerable;
    private boolean silent;
    private int fireTicks;
    private boolean onGround;
    private boolean sneaking;
    private boolean removed;
    public int age;

    public double field_6014;
    public double field_6036;
    public double field_5969;
    public float field_5982;
    public float prevPitch;
    public float field_6017;
    public boolean field_5976;
    public boolean field_5992;
    public boolean field_6007;
    public boolean field_6037;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        refreshBox();
    }

    // ---- identity, type, world ----

    public int method_5628() {
        return id;
    }

    /** For the host: a client copy takes its server entity's id (as the spawn packet gives it). */
    public void setId(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(type.getDisplayName());
    }

    public class_2561 getCustomName() {
        return customName;
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public boolean method_5687(int level) {
        return getPermissionLevel() >= level;
    }

    /** A command source for this entity, at its permission level (no server outside a server world). */
    public class_2168 method_5671() {
        class_3218 serverWorld = world instanceof class_3218 w ? w : null;
        return new class_2168(serverWorld == null ? null : serverWorld.method_8503(), serverWorld, this, getPermissionLevel(),
                method_5477().getString());
    }

    // ---- position, rotation, size ----

    public class_243 method_19538() {
        return pos;
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_33574(class_243 newPos) {
        setPosition(newPos.field_1352, newPos.field_1351, newPos.field_1350);
    }

    public void setPosition(double x, double y, double z) {
        pos = new class_243(x, y, z);
        refreshBox();
    }

    protected void refreshBox() {
        boundingBox = method_18377(method_18376()).method_30757(pos);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        resetPrev();
    }

    public void method_5859(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    protected void resetPrev() {
        field_6014 = pos.field_1352;
        field_6036 = pos.field_1351;
        field_5969 = pos.field_1350;
        field_5982 = yaw;
        prevPitch = pitch;
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        if (Float.isFinite(yaw)) {
            this.yaw = yaw;
        }
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        if (Float.isFinite(pitch)) {
            this.pitch = pitch;
        }
    }

    public class_4050 method_18376() {
        return class_4050.STANDING;
    }

    public class_4048 method_18377(class_4050 pose) {
        return type.getDimensions();
    }

    public float method_17682() {
        return method_18377(method_18376()).height();
    }

    protected float getEyeHeight(class_4050 pose) {
        return method_18377(pose).height() * 0.85F;
    }

    public double method_23320() {
        return pos.field_1351 + getEyeHeight(method_18376());
    }

    public class_243 method_33571() {
        return new class_243(pos.field_1352, method_23320(), pos.field_1350);
    }

    public class_238 method_5829() {
        return boundingBox;
    }

    public class_243 method_30950(float tickDelta) {
        return new class_243(lerp(tickDelta, field_6014, pos.field_1352), lerp(tickDelta, field_6036, pos.field_1351),
                lerp(tickDelta, field_5969, pos.field_1350));
    }

    public class_243 method_5836(float tickDelta) {
        class_243 lerped = method_30950(tickDelta);
        return new class_243(lerped.field_1352, lerped.field_1351 + getEyeHeight(method_18376()), lerped.field_1350);
    }

    public class_243 method_5720() {
        return rotationVector(pitch, yaw);
    }

    public class_243 method_5828(float tickDelta) {
        return rotationVector((float) lerp(tickDelta, prevPitch, pitch), (float) lerp(tickDelta, field_5982, yaw));
    }

    protected static class_243 rotationVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public class_2350 method_5735() {
        double y = Math.toRadians(yaw);
        return Geometry.facing(-Math.sin(y), 0.0, Math.cos(y));
    }

    public double method_5858(class_1297 other) {
        return pos.method_1025(other.pos);
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    private static double lerp(float delta, double from, double to) {
        return from + delta * (to - from);
    }

    // ---- motion ----

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        velocity = new class_243(x, y, z);
    }

    public void method_5762(double x, double y, double z) {
        velocity = velocity.method_1031(x, y, z);
        field_6007 = true;
    }

    public boolean method_5740() {
        return noGravity;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean method_5851() {
        return glowing;
    }

    public void method_5834(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean method_5655() {
        return invulnerable;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean method_5701() {
        return silent;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public int method_20802() {
        return fireTicks;
    }

    public void method_20803(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public boolean method_24828() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
        refreshBox();
    }

    public boolean method_7325() {
        return false;
    }

    // ---- life ----

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_31472() {
        remove();
    }

    /** Marks the entity removed and takes it out of its world. */
    public void remove() {
        if (!removed) {
            removed = true;
            if (world != null) {
                world.removeEntity(this);
            }
        }
    }

    /** Entities that are not living take no damage here. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    /** Invulnerable entities ignore damage unless the source bypasses invulnerability (e.g. /kill). */
    protected boolean isInvulnerableTo(class_1282 source) {
        return invulnerable && !source.bypassesInvulnerability();
    }

    /** kill: an entity that is not living is simply removed. */
    public void method_5768() {
        remove();
    }

    /** isImmuneToExplosion: the mixin target named "isImmuneToExplosion". */
    public boolean method_5659(class_1927 explosion) {
        return false;
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (silent) {
            return;
        }
        world.recordSound(sound, "neutral", pos.field_1352, pos.field_1351, pos.field_1350, volume, pitch, null);
    }

    // ---- ticking ----

    /** One game tick: remember the previous position, then move with gravity and block collisions. */
    public void tick() {
        age++;
        resetPrev();
        tickFire();
        if (canMove()) {
            if (!noGravity) {
                velocity = velocity.method_1031(0.0, -getGravity(), 0.0);
            }
            move(velocity);
            double drag = getDrag();
            double friction = onGround ? getGroundFriction() : 1.0;
            velocity = new class_243(velocity.field_1352 * drag * friction, velocity.field_1351 * drag,
                    velocity.field_1350 * drag * friction);
        }
    }

    protected boolean canMove() {
        return true;
    }

    /** While burning, one damage every 20 ticks (server side). */
    protected void tickFire() {
        // Unlike the game, nothing here makes an entity immune to fire, and water or lava have no
        // effect. Every burning entity loses one tick each time and, on the server, takes the
        // damage once every 20 ticks.
        if (fireTicks > 0) {
            if (fireTicks % 20 == 0 && !world.field_9236) {
                method_5643(world.method_48963().onFire(), 1.0F);
            }
            fireTicks--;
        }
    }

    protected double getGravity() {
        return 0.04;
    }

    protected double getDrag() {
        return 0.98;
    }

    protected double getGroundFriction() {
        return 0.6;
    }

    /** Moves by the offset one axis at a time (Y, X, Z), stopping at solid blocks; updates collisions, on-ground and fall distance. */
    public void move(class_243 offset) {
        // In the game a blocked move is shortened so the box ends flush against the obstacle, and
        // the entity can step up. Here only Y snaps to the block grid, and a blocked X or Z step
        // is dropped whole.
        double dx = offset.field_1352;
        double dy = offset.field_1351;
        double dz = offset.field_1350;
        class_238 box = boundingBox;
        boolean hitY = false;
        boolean hitX = false;
        boolean hitZ = false;
        if (dy != 0.0) {
            class_238 moved = box.method_997(new class_243(0.0, dy, 0.0));
            if (world.collidesWithBlocks(moved)) {
                hitY = true;
                double snapped = dy < 0.0 ? Math.floor(moved.field_1322) + 1.0 - box.field_1322
                        : Math.floor(moved.field_1325) - box.field_1325;
                class_238 snappedBox = box.method_997(new class_243(0.0, snapped, 0.0));
                dy = (dy < 0.0 ? snapped <= 0.0 : snapped >= 0.0) && !world.collidesWithBlocks(snappedBox) ? snapped : 0.0;
            }
            box = box.method_997(new class_243(0.0, dy, 0.0));
        }
        if (dx != 0.0 && world.collidesWithBlocks(box.method_997(new class_243(dx, 0.0, 0.0)))) {
            hitX = true;
            dx = 0.0;
        }
        box = box.method_997(new class_243(dx, 0.0, 0.0));
        if (dz != 0.0 && world.collidesWithBlocks(box.method_997(new class_243(0.0, 0.0, dz)))) {
            hitZ = true;
            dz = 0.0;
        }
        setPosition(pos.field_1352 + dx, pos.field_1351 + dy, pos.field_1350 + dz);
        field_5976 = hitX || hitZ;
        field_5992 = hitY;
        velocity = new class_243(hitX ? 0.0 : velocity.field_1352, hitY ? 0.0 : velocity.field_1351,
                hitZ ? 0.0 : velocity.field_1350);
        class_238 below = boundingBox;
        // The game sets on-ground from a downward vertical collision during the move. Here it
        // comes from a 0.01-high probe just below the final box, so standing still on a block also
        // counts.
        onGround = world.collidesWithBlocks(new class_238(below.field_1323, below.field_1322 - 0.01,
                below.field_1321, below.field_1320, below.field_1322, below.field_1324));
        if (onGround) {
            if (field_6017 > 0.0F) {
                onLanding(field_6017);
            }
            field_6017 = 0.0F;
        } else if (dy < 0.0) {
            field_6017 -= (float) dy;
        }
    }

    protected void onLanding(float fallDistance) {
    }

    // ---- NBT ----

    /**
     * Writes the entity's state. Positions, motion and rotation are compounds of doubles/floats here
     * (the stand-in has no double list), command tags a compound of tag names.
     */
    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10566("Pos", xyz(pos));
        nbt.method_10566("Motion", xyz(velocity));
        class_2487 rotation = new class_2487();
        rotation.method_10548("Yaw", yaw);
        rotation.method_10548("Pitch", pitch);
        nbt.method_10566("Rotation", rotation);
        nbt.method_10548("FallDistance", field_6017);
        nbt.method_10569("Fire", fireTicks);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_25927("UUID", uuid);
        if (customName != null) {
            // The game stores the custom name as serialized JSON text. This stub writes the plain
            // string.
            nbt.method_10582("CustomName", customName.getString());
        }
        nbt.method_10556("Silent", silent);
        nbt.method_10556("NoGravity", noGravity);
        nbt.method_10556("Glowing", glowing);
        if (!commandTags.isEmpty()) {
            class_2487 tags = new class_2487();
            commandTags.forEach(tag -> tags.method_10556(tag, true));
            nbt.method_10566("Tags", tags);
        }
        return nbt;
    }

    private static class_2487 xyz(class_243 v) {
        class_2487 c = new class_2487();
        c.method_10549("X", v.field_1352);
        c.method_10549("Y", v.field_1351);
        c.method_10549("Z", v.field_1350);
        return c;
    }

    private static class_243 xyz(class_2487 c) {
        return new class_243(c.method_10574("X"), c.method_10574("Y"), c.method_10574("Z"));
    }

    /** Reads back what {@link #method_5647} writes; keys that are absent leave their value as it is. */
    public void method_5651(class_2487 nbt) {
        // The game reads FallDistance, Fire, OnGround, Invulnerable and the flags unconditionally,
        // so an absent key resets them to zero or false there. This reader keeps the old value
        // instead.
        if (nbt.method_10545("Pos")) {
            method_33574(xyz(nbt.method_10562("Pos")));
            resetPrev();
        }
        if (nbt.method_10545("Motion")) {
            velocity = xyz(nbt.method_10562("Motion"));
        }
        if (nbt.method_10545("Rotation")) {
            class_2487 rotation = nbt.method_10562("Rotation");
            method_36456(rotation.method_10583("Yaw"));
            method_36457(rotation.method_10583("Pitch"));
        }
        if (nbt.method_10545("FallDistance")) {
            field_6017 = nbt.method_10583("FallDistance");
        }
        if (nbt.method_10545("Fire")) {
            fireTicks = nbt.method_10550("Fire");
        }
        if (nbt.method_10545("OnGround")) {
            onGround = nbt.method_10577("OnGround");
        }
        if (nbt.method_10545("Invulnerable")) {
            invulnerable = nbt.method_10577("Invulnerable");
        }
        if (nbt.method_25928("UUID")) {
            uuid = nbt.method_25926("UUID");
        }
        if (nbt.method_10545("CustomName")) {
            customName = class_2561.method_43470(nbt.method_10558("CustomName"));
        }
        if (nbt.method_10545("Silent")) {
            silent = nbt.method_10577("Silent");
        }
        if (nbt.method_10545("NoGravity")) {
            noGravity = nbt.method_10577("NoGravity");
        }
        if (nbt.method_10545("Glowing")) {
            glowing = nbt.method_10577("Glowing");
        }
        if (nbt.method_10545("Tags")) {
            commandTags.clear();
            commandTags.addAll(nbt.method_10562("Tags").method_10541());
        }
    }

    /** One line for the host's printout: type, id, name, position, tags. */
    public String describe() {
        return type + " #" + id + " \"" + method_5477().getString() + "\" at " + Geometry.fmt(pos.field_1352, pos.field_1351, pos.field_1350)
                + (commandTags.isEmpty() ? "" : " tags " + commandTags) + (noGravity ? " noGravity" : "") + (glowing ? " glowing" : "")
                + (invulnerable ? " invulnerable" : "") + (fireTicks > 0 ? " burning " + fireTicks : "");
    }
}
