// Stand-in for Minecraft 1.21.1's DamageSource (net.minecraft.class_1282), intermediary names; a named source with its entities.
package net.minecraft;

public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;
    private final boolean bypassesInvulnerability;

    public class_1282(String name, class_1297 source, class_1297 attacker) {
        this(name, source, attacker, false);
    }

    public class_1282(String name, class_1297 source, class_1297 attacker, boolean bypassesInvulnerability) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    public boolean bypassesInvulnerability() {
        return bypassesInvulnerability;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public class_1297 method_5526() {
        return source;
    }

    @Override
    public String toString() {
        // Minecraft prints only the damage type's message id; this stub prints the name and the
        // attacker's name.
        return attacker == null ? name : name + " by " + attacker.method_5477().getString();
    }
}
