/*
 * Performs common startup for the command-block staff. It loads the configuration, then registers
 * data component types, enchantments and sounds, then 46 packet types, and finally the
 * CommandBlockHandler for item class_1802.field_8866. initialize runs these steps in a fixed
 * sequence, so the config is read before any registration and every packet type is registered
 * before the handler is attached. The object keeps no state of its own; each step calls into other
 * singletons.
 */
package draberio.avm_staff.commandblock

import net.minecraft.class_1802

import opekope2.avm_staff.api.staff.StaffHandler

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.commandblock.content.Enchantments
import draberio.avm_staff.content.ModSounds
import draberio.avm_staff.internal.networking.c2s.play.AdjustPushPullDepthC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.AdjustStaffSettingC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ChangeStaffAbilityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ConfirmStructurePlacementC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlLoadC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlModeToggleC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlSelectC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlShootC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CycleBeamModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CycleBlockTrackerModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.CyclePlacementModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.EjectStaffC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ElectrifyEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.LaunchHeldEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.PlaceStairC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.PushDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReleaseDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.RequestStructureListC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ReselectDefenseWallC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectProjectileTypeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetFillPos1C2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetRidingStaffC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SyncShieldVisualsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleAdvancedControlC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleBoundBeamC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleFavoriteBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleFillModeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UnelectrifyC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UnelectrifyEntityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateDisableTreeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateServerSettingsC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateStaffTipC2SPacket
import draberio.avm_staff.internal.networking.s2c.play.BeamStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ControlPoolTypesS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.DisabledKeysS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.OpenDisableTreeS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.OpenServerSettingsS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.PlacementStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.RideStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.ShieldStateS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.StartStructurePreviewS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.StructureListS2CPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

object CommandBlockInitializer {
    /**
     * Call once during mod setup; calling it again would repeat every registration below.
     */
    fun initialize() {
        // Loaded before anything is registered, so its values are already in place when the
        // registration steps run.
        CommandBlockConfig.load()

        registerContent()
        initializeNetworking()
        registerStaffHandlers()
    }

    /**
     * Sounds and component types are registered through explicit calls, while enchantments are set
     * up through object access alone.
     */
    private fun registerContent() {
        DataComponentTypes.register()
        // Naming the Enchantments object on its own forces its Kotlin object initializer to run
        // here, at this point in the order; without this bare reference it would stay
        // uninitialized until some other code first touched it.
        Enchantments
        ModSounds.register()
    }

    /**
     * Registers 46 packet types from this one shared path, 36 with a C2S suffix and 10 with an S2C
     * suffix, in a list that is not grouped by direction.
     */
    private fun initializeNetworking() {
        ChangeStaffAbilityC2SPacket.register()
        UnelectrifyC2SPacket.register()
        ExecuteCommandC2SPacket.register()
        SelectTargetPlayerC2SPacket.register()
        SelectProjectileTypeC2SPacket.register()
        CycleBlockTrackerModeC2SPacket.register()
        CyclePlacementModeC2SPacket.register()
        CycleBeamModeC2SPacket.register()
        AdjustPushPullDepthC2SPacket.register()
        ToggleAdvancedControlC2SPacket.register()
        SelectBlockC2SPacket.register()
        ToggleFavoriteBlockC2SPacket.register()
        SetFillPos1C2SPacket.register()
        PlaceStairC2SPacket.register()
        // ControlProjectileHud sends this packet with its new active flag from toggle, activate
        // and deactivate.
        ControlModeToggleC2SPacket.register()
        // ControlProjectileHud.scroll sends this packet with the ordinal of the newly selected
        // ControlSelection, so reordering that enum's entries changes what each sent value means.
        ControlSelectC2SPacket.register()
        ControlShootC2SPacket.register()
        ControlLoadC2SPacket.register()
        ToggleBoundBeamC2SPacket.register()
        AdjustStaffSettingC2SPacket.register()
        RequestStructureListC2SPacket.register()
        StructureListS2CPacket.register()
        SelectCustomProjectileC2SPacket.register()
        StartStructurePreviewS2CPacket.register()
        ConfirmStructurePlacementC2SPacket.register()
        UpdateStaffTipC2SPacket.register()
        ShieldStateS2CPacket.register()
        BeamStateS2CPacket.register()
        OpenServerSettingsS2CPacket.register()
        UpdateServerSettingsC2SPacket.register()
        ControlPoolTypesS2CPacket.register()
        PlacementStateS2CPacket.register()
        PushDefenseWallC2SPacket.register()
        ReleaseDefenseWallC2SPacket.register()
        LaunchHeldEntityC2SPacket.register()
        ReselectDefenseWallC2SPacket.register()
        SetRidingStaffC2SPacket.register()
        ToggleFillModeC2SPacket.register()
        SyncShieldVisualsC2SPacket.register()
        OpenDisableTreeS2CPacket.register()
        UpdateDisableTreeC2SPacket.register()
        ElectrifyEntityC2SPacket.register()
        UnelectrifyEntityC2SPacket.register()
        RideStateS2CPacket.register()
        EjectStaffC2SPacket.register()
        DisabledKeysS2CPacket.register()
    }

    /**
     * Registers a fresh CommandBlockHandler for item class_1802.field_8866, the same key the
     * client initializer gives its staff renderer.
     */
    private fun registerStaffHandlers() {
        StaffHandler.register(class_1802.field_8866, CommandBlockHandler())
    }
}
