// Stand-in for Minecraft 1.21.1's InventoryScreen (net.minecraft.class_490), intermediary names; the inventory screen's player preview (no slots).
package net.minecraft;

public class class_490 extends class_437 {
    private final class_1657 player;

    public class_490(class_1657 player) {
        super(class_2561.method_43471("container.crafting"));
        this.player = player;
    }

    /** The preview box sits in the 176x166 panel's upper left part. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x = (field_22789 - 176) / 2;
        int y = (field_22790 - 166) / 2;
        method_2486(context, x + 26, y + 8, x + 75, y + 78, 30, 0.0625F, mouseX, mouseY, player);
    }

    /** drawEntity: the entity scaled to size at the box's centre, drawn through the entity renderer. */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float f, float mouseX, float mouseY,
                                   class_1309 entity) {
        // The mouse position is ignored here; Minecraft's drawEntity turns the entity's body and
        // head toward it.
        class_310 client = class_310.method_1551();
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_22904((x1 + x2) / 2.0, (y1 + y2) / 2.0, 50.0);
        matrices.method_22905(size, size, -size);
        matrices.method_22904(0.0, entity.method_17682() / 2.0F + f, 0.0);
        class_4597.class_4598 vertexConsumers = client.method_22940().method_23000();
        client.field_1773.renderEntity(entity, 0.0, 0.0, 0.0, 1.0F, matrices, vertexConsumers, class_765.method_23687(15, 15));
        vertexConsumers.method_22993();
        matrices.method_22909();
    }
}
