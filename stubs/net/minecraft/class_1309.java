// Stand-in for Minecraft 1.21.1's LivingEntity (net.minecraft.class_1309), intermediary names; health, effects, attributes, hands, item use.
package net.minecraft;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

/**
 * Adds health, status effects, attributes, both hands and item use on top of the entity state,
 * with a shortened damage and effect path.
 */
public abstract class class_1309 extends class_1297 {
    public float field_6283;
    public float field_6241;
    public float field_6220;
    public float field_6259;

    private float health;
    private final Map<class_1291, class_1293> statusEffects = new LinkedHashMap<>();
    private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private class_1799 activeItemStack = class_1799.field_8037;
    private class_1268 activeHand;
    private int itemUseTimeLeft;
    private int hurtCooldown;
    private float lastDamageTaken;
    private int deathTime;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        health = getMaxHealth();
    }

    // ---- health and damage ----

    public float method_6032() {
        return health;
    }

    /** setHealth: clamped to 0..max; a dead entity that gets health back is alive again. */
    public void method_6033(float health) {
        // Resetting deathTime goes beyond the game's setHealth, which only clamps and stores the
        // value.
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
        if (this.health > 0.0F) {
            deathTime = 0;
        }
    }

    /** heal: only the living heal. */
    public void method_6025(float amount) {
        if (health > 0.0F) {
            method_6033(health + amount);
        }
    }

    /** kill: damage that bypasses invulnerability, as much as there is. */
    @Override
    public void method_5768() {
        method_5643(method_37908().method_48963().genericKill(), Float.MAX_VALUE);
    }

    public float getMaxHealth() {
        return (float) method_5996(class_5134.MAX_HEALTH).getValue();
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().field_9236 || !method_5805() || isInvulnerableTo(source)) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        float dealt = amount;
        if (hurtCooldown > 10) {
            if (amount <= lastDamageTaken) {
                return false;
            }
            dealt = amount - lastDamageTaken;
        } else {
            hurtCooldown = 20;
        }
        lastDamageTaken = amount;
        // Unlike the game, the damage is not lowered by armor, Resistance or absorption. Death
        // also fires AFTER_DEATH directly, without Fabric's ALLOW_DEATH check first.
        health = Math.max(0.0F, health - dealt);
        if (health <= 0.0F) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        return true;
    }

    @Override
    protected void onLanding(float fallDistance) {
        // The game takes the safe distance and a multiplier from attributes. Here they are fixed
        // at 3 blocks and 1, so a 5.5-block fall deals ceil(2.5) = 3.
        int damage = (int) Math.ceil(fallDistance - 3.0F);
        if (damage > 0) {
            method_5643(method_37908().method_48963().fall(), damage);
        }
    }

    // ---- status effects ----

    public boolean method_6092(class_1293 effect) {
        class_1291 kind = effect.getEffectType().comp_349();
        class_1293 old = statusEffects.get(kind);
        // The game keeps a weaker but longer effect, or the one a stronger effect displaces, as a
        // hidden effect that resumes when the active one ends. This stub keeps no hidden effect.
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && !longer(effect, old))) {
            return false;
        }
        statusEffects.put(kind, effect);
        return true;
    }

    private static boolean longer(class_1293 a, class_1293 b) {
        return !b.isInfinite() && (a.isInfinite() || a.getDuration() > b.getDuration());
    }

    public boolean method_6016(class_6880<class_1291> effect) {
        return statusEffects.remove(effect.comp_349()) != null;
    }

    public boolean method_6012() {
        if (statusEffects.isEmpty()) {
            return false;
        }
        statusEffects.clear();
        return true;
    }

    /** getStatusEffect: the applied instance, or null. */
    public class_1293 method_6112(class_6880<class_1291> effect) {
        return statusEffects.get(effect.comp_349());
    }

    /** getStatusEffects: the live applied instances. */
    public Collection<class_1293> method_6026() {
        return statusEffects.values();
    }

    // ---- attributes ----

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        // The game gives null for an attribute the entity's type lacks. Here any attribute gets an
        // instance created on demand, so this never returns null.
        return attributes.computeIfAbsent(attribute.comp_349(), a -> new class_1324(attribute));
    }

    // ---- hands and item use ----

    public class_1799 getStackInHand(class_1268 hand) {
        return hand == class_1268.field_5810 ? offHand : mainHand;
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5810) {
            offHand = stack;
        } else {
            mainHand = stack;
        }
    }

    public class_1799 method_6047() {
        return getStackInHand(class_1268.field_5808);
    }

    public class_1799 method_6079() {
        return getStackInHand(class_1268.field_5810);
    }

    public void method_6019(class_1268 hand) {
        class_1799 stack = getStackInHand(hand);
        if (stack.method_7960() || isUsingItem()) {
            return;
        }
        activeItemStack = stack;
        activeHand = hand;
        itemUseTimeLeft = stack.method_7909().method_7881(stack, this);
    }

    public boolean isUsingItem() {
        return !activeItemStack.method_7960();
    }

    public class_1799 getActiveItem() {
        return activeItemStack;
    }

    public class_1268 getActiveHand() {
        return activeHand;
    }

    public void method_6075() {
        if (isUsingItem()) {
            activeItemStack.method_7909().method_7840(activeItemStack, method_37908(), this, itemUseTimeLeft);
        }
        clearActiveItem();
    }

    public void clearActiveItem() {
        activeItemStack = class_1799.field_8037;
        activeHand = null;
        itemUseTimeLeft = 0;
    }

    private void tickActiveItem() {
        if (!isUsingItem()) {
            return;
        }
        class_1799 stack = getStackInHand(activeHand);
        if (stack.method_7960() || stack.method_7909() != activeItemStack.method_7909()) {
            clearActiveItem();
            return;
        }
        activeItemStack = stack;
        stack.method_7909().method_7852(method_37908(), this, stack, itemUseTimeLeft);
        if (isUsingItem() && --itemUseTimeLeft == 0) {
            class_1799 result = stack.method_7909().method_7861(stack, method_37908(), this);
            if (result != stack && activeHand != null) {
                method_6122(activeHand, result);
            }
            clearActiveItem();
        }
    }

    // ---- NBT ----

    /** Adds health, effects (by effect id) and attribute base values (by attribute id). */
    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        nbt.method_10548("Health", health);
        class_2487 effects = new class_2487();
        for (class_1293 effect : statusEffects.values()) {
            class_2487 e = new class_2487();
            e.method_10569("duration", effect.getDuration());
            e.method_10569("amplifier", effect.getAmplifier());
            e.method_10556("ambient", effect.isAmbient());
            e.method_10556("show_particles", effect.shouldShowParticles());
            e.method_10556("show_icon", effect.shouldShowIcon());
            effects.method_10566(effect.getEffectType().comp_349().id, e);
        }
        nbt.method_10566("active_effects", effects);
        class_2487 bases = new class_2487();
        attributes.forEach((attribute, instance) -> bases.method_10549(attribute.id, instance.method_6201()));
        nbt.method_10566("attributes", bases);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_10545("attributes")) {
            class_2487 bases = nbt.method_10562("attributes");
            for (class_6880<class_1320> attribute : class_5134.ALL) {
                if (bases.method_10545(attribute.comp_349().id)) {
                    method_5996(attribute).method_6192(bases.method_10574(attribute.comp_349().id));
                }
            }
        }
        if (nbt.method_10545("Health")) {
            method_6033(nbt.method_10583("Health"));
        }
        if (nbt.method_10545("active_effects")) {
            class_2487 effects = nbt.method_10562("active_effects");
            statusEffects.clear();
            for (class_6880<class_1291> effect : class_1294.ALL) {
                String id = effect.comp_349().id;
                if (effects.method_10545(id)) {
                    class_2487 e = effects.method_10562(id);
                    method_6092(new class_1293(effect, e.method_10550("duration"), e.method_10550("amplifier"),
                            e.method_10577("ambient"), e.method_10577("show_particles"), e.method_10577("show_icon")));
                }
            }
        }
    }

    // ---- ticking ----

    @Override
    public void tick() {
        field_6220 = field_6283;
        field_6259 = field_6241;
        super.tick();
        if (hurtCooldown > 0) {
            hurtCooldown--;
        }
        for (Iterator<class_1293> it = statusEffects.values().iterator(); it.hasNext();) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
        tickActiveItem();
        if (health <= 0.0F && ++deathTime >= 20 && removeWhenDead()) {
            remove();
        }
    }

    protected boolean removeWhenDead() {
        return true;
    }

    @Override
    protected double getGravity() {
        return 0.08;
    }

    @Override
    public String describe() {
        StringBuilder line = new StringBuilder(super.describe());
        line.append(String.format(java.util.Locale.ROOT, " health %.1f/%.1f", health, getMaxHealth()));
        if (!statusEffects.isEmpty()) {
            line.append(" effects ").append(statusEffects.values());
        }
        return line.toString();
    }
}
