// Stand-in for Minecraft 1.21.1's MobEntity (net.minecraft.class_1308), intermediary names; a mob with an AI-disabled flag.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private boolean aiDisabled;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    /** As in the game, a mob without AI does not move by itself (no gravity, no velocity). */
    @Override
    protected boolean canMove() {
        return !aiDisabled;
    }

    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        // This is written even when false; Minecraft writes NoAI only when it is set.
        nbt.method_10556("NoAI", aiDisabled);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_10545("NoAI")) {
            aiDisabled = nbt.method_10577("NoAI");
        }
    }

    @Override
    public String describe() {
        return super.describe() + (aiDisabled ? " noAI" : "");
    }
}
