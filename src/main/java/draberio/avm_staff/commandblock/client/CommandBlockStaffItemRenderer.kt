package draberio.avm_staff.commandblock.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1091
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_765
import net.minecraft.class_773
import net.minecraft.class_7833
import net.minecraft.class_809
import net.minecraft.class_811

import opekope2.avm_staff.api.IStaffModClientPlatform
import opekope2.avm_staff.api.item.renderer.StaffItemRenderer

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTipTracker

@Environment(EnvType.CLIENT)
class CommandBlockStaffItemRenderer : StaffItemRenderer {

    private val blockModelId: class_1091
    private val blockItem: class_1799
    private val luminance: Int

    constructor(blockState: class_2680) {
        blockModelId = class_773.method_3340(blockState)
        blockItem = blockState.method_26204().method_8389().method_7854()
        // The block's own light level, used to brighten the in-hand render.
        luminance = blockState.method_26213()
    }

    constructor(block: class_2248) : this(block.method_9564())

    override fun renderItemInStaff(
        staffStack: class_1799,
        itemTransform: class_809,
        mode: class_811,
        matrices: class_4587,
        vertexConsumers: class_4597,
        light: Int,
        overlay: Int
    ) {
        val client = class_310.method_1551()

        // Capture the staff tip position for the beam system in first-person
        if (mode == class_811.field_4322 || mode == class_811.field_4321) {
            val mc = class_310.method_1551()
            // 0.35 along the model's local Y is the tip. Rotating by the camera orientation and
            // adding the camera position turns the camera-relative point into a world position.
            val tipDelta = org.joml.Vector3f(0f, 0.35f, 0f)
                .mulPosition(matrices.method_23760().method_23761())
            val cameraRot = org.joml.Quaternionf(mc.field_1773.method_19418().method_23767())
            tipDelta.rotate(cameraRot)
            val camPos = mc.field_1773.method_19418().method_19326()
            StaffTipTracker.capture(camPos.method_1031(tipDelta.x.toDouble(), tipDelta.y.toDouble(), tipDelta.z.toDouble()))
        }

        // Push and pop wrap the transforms so they never leak to the caller's stack, even if
        // rendering throws.
        matrices.method_22903()
        try {
            // Apply the fixed-display transform.
            itemTransform.method_3503(class_811.field_4319).method_23075(false, matrices)

            // Turn the model 180° around the Y axis.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180f))

            // All-faces-back mode uses the standalone cube model; otherwise
            // render the actual block model.
            val model = if (CommandBlockConfig.allFacesBack) {
                IStaffModClientPlatform.Instance.getStandaloneModel(BACK_CUBE_MODEL)
            } else {
                client.method_1554().method_4742(blockModelId)
            }

            // The block's item stack is drawn with the chosen model and the boosted light, not its
            // own item model.
            client.method_1480().method_23179(
                blockItem,
                class_811.field_4315,
                false,
                matrices,
                vertexConsumers,
                packLight(light),
                overlay,
                model
            )
        } finally {
            matrices.method_22909()
        }
    }

    /**
     * Boost the packed light value by the block's luminance so blocks glow
     * in-hand. Takes the larger of the ambient block light and this block's own
     * light, keeping the sky light component untouched.
     */
    private fun packLight(light: Int): Int {
        val blockLight = class_765.method_24186(light)
        val skyLight = class_765.method_24187(light)
        // Only the block-light channel is raised. For example, ambient block light 3 with
        // luminance 10 gives block light 10, and the sky light stays as it was.
        return class_765.method_23687(maxOf(blockLight, luminance and 0xFFFF), skyLight)
    }

    companion object {
        /** Standalone cube model used when all faces show the back texture. */
        val BACK_CUBE_MODEL: class_2960 =
            class_2960.method_60655("avm_staff", "item/cb_back_cube")
    }
}
