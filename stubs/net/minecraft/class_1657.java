// Stand-in for Minecraft 1.21.1's PlayerEntity (net.minecraft.class_1657), intermediary names; inventory, experience, permission level, game mode.
package net.minecraft;

import java.util.UUID;
import opekope2.avm_staff.content.StaffItem;
import standin.Recorded;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661(this);
    private int permissionLevel;
    private boolean creative;
    private boolean spectator;
    private final class_1702 hungerManager = new class_1702();
    public int experienceLevel;
    public int totalExperience;
    private int levelPoints;

    protected class_1657(class_1937 world, UUID uuid, String name) {
        super(class_1299.PLAYER, world);
        setUuid(uuid);
        this.name = name;
    }

    public String getNameString() {
        return name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    // ---- game mode and permissions ----

    public boolean method_7337() {
        return creative;
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }

    /** Sets the game mode: "survival", "creative", "adventure" or "spectator". */
    public void setGameMode(String mode) {
        creative = mode.equals("creative");
        spectator = mode.equals("spectator");
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    public int getPermissionLevelValue() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    /** addExperienceLevels: levels may go down to 0 (then all experience is gone). */
    public void method_7316(int levels) {
        experienceLevel += levels;
        // Reaching exactly 0 by a negative change also clears points and total; the game clears
        // them only below level 0.
        if (experienceLevel <= 0) {
            experienceLevel = 0;
            if (levels < 0) {
                levelPoints = 0;
                totalExperience = 0;
            }
        }
        levelPoints = Math.min(levelPoints, pointsToNextLevel() - 1);
    }

    /** addExperience: points fill (or drain) the current level; the total counts every point added. */
    public void method_7255(int points) {
        totalExperience = Math.max(0, totalExperience + points);
        levelPoints += points;
        while (levelPoints >= pointsToNextLevel()) {
            levelPoints -= pointsToNextLevel();
            experienceLevel++;
        }
        while (levelPoints < 0 && experienceLevel > 0) {
            experienceLevel--;
            levelPoints += pointsToNextLevel();
        }
        levelPoints = Math.max(0, levelPoints);
    }

    /** Points the current level needs before the next one: 7 + 2n below 15, 37 + 5(n-15) below 30, then 112 + 9(n-30). */
    public int pointsToNextLevel() {
        int n = experienceLevel;
        return n >= 30 ? 112 + (n - 30) * 9 : n >= 15 ? 37 + (n - 15) * 5 : 7 + n * 2;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    /** giveItemStack: as much of the stack as fits goes into the inventory (the stack shrinks by that much). */
    public boolean method_7270(class_1799 stack) {
        return inventory.insertStack(stack);
    }

    // ---- attacking and interacting ----

    /** attack: a held staff's handler may stop the attack; otherwise the target takes the attack damage attribute's value. */
    public void method_7324(class_1297 target) {
        class_1799 stack = method_6047();
        if (stack.method_7909() instanceof StaffItem staff
                && staff.attackEntity(stack, method_37908(), this, target, class_1268.field_5808).interruptsFurtherEvaluation()) {
            return;
        }
        // Only the attribute value counts; the game also applies attack cooldown, critical hits
        // and enchantments.
        target.method_5643(method_37908().method_48963().playerAttack(this), (float) method_5996(class_5134.field_23721).getValue());
    }

    /** interact: entities have no interaction of their own here, so the stack in the hand is used on a living target. */
    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        class_1799 stack = getStackInHand(hand);
        if (stack.method_7960() || !(entity instanceof class_1309 living)) return class_1269.field_5811;
        return stack.method_7909().method_7847(stack, this, living, hand);
    }

    // ---- chat ----

    /** Chat (overlay false) or action bar (overlay true), recorded as the player would see it. */
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? Recorded.actionBar : Recorded.messages).add(message.getString());
    }

    // ---- hands come from the inventory ----

    @Override
    public class_1799 getStackInHand(class_1268 hand) {
        return hand == class_1268.field_5810 ? inventory.offHand.get(0) : inventory.getMainHandStack();
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5810) {
            inventory.offHand.set(0, stack);
        } else {
            inventory.field_7547.set(inventory.selectedSlot, stack);
        }
    }

    // ---- size and pose ----

    @Override
    public class_4050 method_18376() {
        return method_5715() ? class_4050.CROUCHING : class_4050.STANDING;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return pose == class_4050.CROUCHING ? new class_4048(0.6F, 1.5F) : new class_4048(0.6F, 1.8F);
    }

    @Override
    protected float getEyeHeight(class_4050 pose) {
        return pose == class_4050.CROUCHING ? 1.27F : 1.62F;
    }

    /** Creative and spectator players take no damage, except from sources that bypass invulnerability. */
    @Override
    protected boolean isInvulnerableTo(class_1282 source) {
        return super.isInvulnerableTo(source) || (creative || spectator) && !source.bypassesInvulnerability();
    }

    @Override
    protected boolean removeWhenDead() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        inventory.updateItems();
    }

    @Override
    public String describe() {
        return super.describe() + " xp level " + experienceLevel + " (" + totalExperience + " points) food " + hungerManager.method_7586()
                + " permission " + permissionLevel + (creative ? " creative" : spectator ? " spectator" : "");
    }
}
