package draberio.avm_staff.internal.event_handler

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_310
import net.minecraft.class_332

import opekope2.avm_staff.util.StaffUtil

import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.screen.BlockSelectionData

/**
 * Renders active block pack info and selected block hotbar at the bottom of the screen.
 * Shows when the staff holds a command block and ability 3 is selected.
 */
object BlockSelectionHudRenderer {
    
    /**
     * Draws nothing unless a player exists, the staff holds a command block, ability 3 is selected
     * and the active pack has at least one block.
     */
    fun render(drawContext: class_332) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        
        val staffStack = player.method_6047()
        val item = StaffUtil.getItemInStaff(staffStack)
        if (item != class_1802.field_8866) return // Only show with a command block in the staff
        
        // Check if staff is on block tracker ability
        val abilityData = staffStack.method_57825(
            DataComponentTypes.SELECTED_ABILITY.get(),
            AbilityDataComponent(1)
        )
        // When the stack has no selected-ability component, the default AbilityDataComponent(1) is
        // used, so a missing component never shows the row.
        if (abilityData.selectedAbility != 3) return // Not block tracker mode
        
        val packBlocks = BlockSelectionData.activePackForHUD
        if (packBlocks.isEmpty()) return
        
        val activeIndex = BlockSelectionData.activePackIndex
        val packName = BlockSelectionData.activePackName
        
        val screenWidth = client.method_22683().method_4486()
        val screenHeight = client.method_22683().method_4502()
        
        // Layout: show the blocks in a horizontal row above the hotbar
        val boxSize = 20
        // Each block takes a 20-pixel cell, so 5 blocks give a 100-pixel row centred on the
        // screen: on a 400-wide screen it starts at x = 150.
        val totalWidth = packBlocks.size * boxSize
        val startX = (screenWidth / 2) - (totalWidth / 2)
        // Fixed 50-pixel offset from the bottom of the scaled window, not derived from the
        // hotbar's actual position.
        val y = screenHeight - 50 // Above hotbar
        
        // Draw background for the row
        drawContext.method_25294(startX - 2, y - 2, startX + totalWidth + 2, y + boxSize, 0xAA000000.toInt())
        
        // Draw pack name label above
        drawContext.method_25300(
            client.field_1772,
            "§6$packName §7(~ to scroll)",
            screenWidth / 2,
            y - 12,
            0xFFFFFF
        )
        
        // Draw each block
        for ((index, block) in packBlocks.withIndex()) {
            val boxX = startX + index * boxSize
            
            // Highlight active block
            if (index == activeIndex) {
                // The yellow highlight is drawn first and one pixel larger than the slot, so the
                // grey slot drawn next leaves a thin yellow border.
                drawContext.method_25294(boxX - 1, y - 1, boxX + boxSize - 3, y + boxSize - 3, 0xFFFFFF00.toInt())
            }
            
            // Draw slot background
            drawContext.method_25294(boxX, y, boxX + boxSize - 4, y + boxSize - 4, 0x88444444.toInt())
            
            val isFav = BlockSelectionData.isFavorite(block)
            if (isFav) {
                // Draw a small yellow star over the item
                drawContext.method_51433(client.field_1772, "⭐", boxX + 9, y - 3, 0xFFFF00, true)
            }
            
            // Draw block item
            val blockStack = class_1799(block)
            // The item is drawn last so it sits above both the highlight and the slot background.
            drawContext.method_51427(blockStack, boxX, y)
        }
    }
}
