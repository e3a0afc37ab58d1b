// Stand-in for Minecraft 1.21.1's DamageSources (net.minecraft.class_8109), intermediary names; makes damage sources by kind.
package net.minecraft;

public class class_8109 {
    /**
     * Each call builds a new source named by a string, whereas the game returns one cached source
     * per kind, typed by a damage-type registry entry.
     */
    public class_1282 method_48828() {
        return new class_1282("flyIntoWall", null, null);
    }

    public class_1282 method_48831() {
        return new class_1282("magic", null, null);
    }

    public class_1282 fall() {
        return new class_1282("fall", null, null);
    }

    public class_1282 onFire() {
        return new class_1282("onFire", null, null);
    }

    /** The /kill source: ignores invulnerability and creative mode. */
    public class_1282 genericKill() {
        return new class_1282("genericKill", null, null, true);
    }

    public class_1282 generic() {
        return new class_1282("generic", null, null);
    }

    public class_1282 explosion(class_1297 source, class_1297 attacker) {
        return new class_1282("explosion", source, attacker);
    }

    public class_1282 arrow(class_1297 arrow, class_1297 attacker) {
        return new class_1282("arrow", arrow, attacker);
    }

    public class_1282 fireball(class_1297 fireball, class_1297 attacker) {
        return new class_1282("fireball", fireball, attacker);
    }

    public class_1282 playerAttack(class_1657 player) {
        return new class_1282("player", player, player);
    }
}
