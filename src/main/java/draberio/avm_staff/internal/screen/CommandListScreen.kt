/*
 * Shows every entry of Commands.ALL_COMMANDS as a scrolling list, where each row draws an icon,
 * name, category, an optional "[Recent]" marker and a "Select..." button. Pressing that button
 * opens CommandConfigScreen for the row's command. When that screen hands back a stored command,
 * its parameters map is unpacked into an ExecuteCommandC2SPacket and sent to the server. The list
 * widget is only created in method_25426, so the render and mouse overrides depend on that call
 * having run first. Clicks and scrolls go to the list first and reach the superclass only when the
 * list does not consume them.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_4280
import net.minecraft.class_437

import draberio.avm_staff.internal.command.RecentCommandsManager
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket

class CommandListScreen : class_437(class_2561.method_43470("Command Selector")) {
    /**
     * A lateinit field, so touching it before method_25426 assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commandListWidget: CommandListWidget

    /**
     * Layout example for a 400x240 screen: the list is 186 tall starting at y 22 with 25-pixel
     * rows, and the "Done" button spans x 100 to 300 at y 212.
     */
    override fun method_25426() {
        super.method_25426()

        // Initialize the CommandListWidget
        commandListWidget = CommandListWidget(
            this.field_22787!!,
            this.field_22789,
            this.field_22790 - 54,
            22, // Note: This is the y position
            25
        )

        // Add commands to the list
        Commands.ALL_COMMANDS.forEach { command ->
            commandListWidget.addCommand(
                CommandListWidget.CommandEntry(
                    command,
                    this
                )
            )
        }

        // Add "Done" button
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Done")) {
                method_25419()
            }
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20)
                .method_46431()
        )
    }

    /**
     * The list is drawn after the superclass and the title, so it paints over them.
     */
    override fun method_25394(drawContext: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(drawContext, mouseX, mouseY, delta)

        // Draw title
        drawContext.method_27534(
            field_22793,
            field_22785,
            this.field_22789 / 2,
            6,
            0xFFFFFF
        )

        // Render the command list widget
        commandListWidget.method_25394(drawContext, mouseX, mouseY, delta)
    }


    /**
     * Each setting falls back to the same default as CommandConfig when its key is missing.
     */
    fun openConfigScreen(command: CommandData) {
        this.field_22787?.method_1507(
            CommandConfigScreen(command) { storedCommand ->
                // The command id is taken from the first parameter key that is present
                val commandId = storedCommand.parameters["effect_id"]
                    ?: storedCommand.parameters["enchantment_id"]
                    ?: storedCommand.parameters["type"]
                    ?: storedCommand.parameters["attribute_type"]
                    ?: storedCommand.parameters["action"]
                    ?: "unknown"
                // A non-numeric value such as "abc" gives null from toIntOrNull and so falls back
                // to 30.
                val duration = storedCommand.parameters["duration"]?.toIntOrNull() ?: 30
                val amplifier = storedCommand.parameters["level"]?.toIntOrNull() ?: 0
                // Only a missing key gives true; any present value other than a case-insensitive
                // "true", such as "yes", gives false.
                val showParticles = storedCommand.parameters["particles"]?.toBoolean() ?: true
                val amount = storedCommand.parameters["amount"]?.toIntOrNull() ?: 1
                val targetUuid = storedCommand.targetUuid

                // A missing "extra" key is sent as an empty string, and targetUuid is passed
                // through unchanged.
                ExecuteCommandC2SPacket(
                    commandId,
                    duration,
                    amplifier,
                    showParticles,
                    amount,
                    targetUuid,
                    storedCommand.parameters["extra"] ?: ""
                ).sendToServer()

                method_25419()
            }
        )
    }

    /**
     * Uses the static client accessor rather than this screen's field_22787.
     */
    fun playClickSound() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }

    /**
     * itemHeight sets the height of every row in the list.
     */
    class CommandListWidget(
        client: class_310,
        width: Int,
        height: Int,
        y: Int,
        itemHeight: Int
    ) : class_4280<CommandListWidget.CommandEntry>(
        client,
        width,
        height,
        y,
        itemHeight
    ) {
        init {
            // No header is drawn above the list
            this.method_25315(false, 0)
        }

        /**
         * Rows appear in the order they are added, which here is the order of
         * Commands.ALL_COMMANDS.
         */
        fun addCommand(entry: CommandEntry) {
            this.method_25321(entry)
        }

        /**
         * Returns the superclass value shifted by 20.
         */
        override fun method_25329(): Int {
            return super.method_25329() + 20
        }

        /**
         * Returns the superclass value plus 150.
         */
        override fun method_25322(): Int {
            return super.method_25322() + 150
        }


        /**
         * Keeps a reference to the owning screen so that its button can call back into it.
         */
        class CommandEntry(
            private val command: CommandData,
            private val screen: CommandListScreen
        ) : class_4280.class_4281<CommandEntry>() {
            /**
             * Each row creates one button. Its zero position is replaced on every render, and its
             * callback opens the config screen before playing the click sound.
             */
            private val configureButton = class_4185.method_46430(class_2561.method_43470("Select...")) {
                screen.openConfigScreen(command)
                screen.playClickSound()
            }.method_46434(0, 0, 100, 20).method_46431()

            override fun method_25343(
                context: class_332,
                index: Int,
                y: Int,
                x: Int,
                entryWidth: Int,
                entryHeight: Int,
                mouseX: Int,
                mouseY: Int,
                hovered: Boolean,
                tickDelta: Float
            ) {
                val textRenderer = class_310.method_1551().field_1772

                // Draw background hover effect
                if (hovered) {
                    // The highlight extends 2 pixels beyond the entry on the left, right and top,
                    // and stops 2 pixels short of the bottom. For example, x 10, y 50, width 200
                    // and height 25 give the rectangle (8,48)-(212,73).
                    context.method_25294(x - 2, y - 2, x + entryWidth + 2, y + entryHeight - 2, 0x40FFFFFF)
                }

                // Draw command icon
                context.method_51427(command.icon, x + 2, y + 2)

                // Draw command name and category
                context.method_51433(
                    textRenderer,
                    command.name,
                    x + 26,
                    y + 3,
                    0xFFFFFF,
                    true
                )
                // The category line sits 10 pixels below the name and passes false as the last
                // argument, where the name line passes true.
                context.method_51433(
                    textRenderer,
                    "§7${command.category.name}",
                    x + 26,
                    y + 13,
                    0xAAAAAA,
                    false
                )

                // Check if command is in recents
                val isInRecents = RecentCommandsManager.getRecentCommands().any {
                    // The match is on category rather than command id, so one recent command marks
                    // every row in its category. For example, a category named EFFECT matches a
                    // commandType of "effect". The recent list is scanned on every frame.
                    it.commandType == command.category.name.lowercase()
                }

                // The marker starts at entryWidth - 160, which is 50 pixels left of the button.
                if (isInRecents) {
                    context.method_51433(
                        textRenderer,
                        "§b[Recent]",
                        x + entryWidth - 160,
                        y + 8,
                        0x00FFFF,
                        true
                    )
                }

                // Render select button
                configureButton.method_46421(x + entryWidth - 110)
                // The button is repositioned on every frame, so it follows scrolling and spans
                // from entryWidth - 110 to 10 pixels before the row's right edge.
                configureButton.method_46419(y + 2)
                configureButton.method_25358(100)
                configureButton.method_53533(20)
                configureButton.method_25394(context, mouseX, mouseY, tickDelta)
            }

            override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
                // The button is checked first, so a click on it does not fall through to the
                // entry's default click handling.
                return if (configureButton.method_25402(mouseX, mouseY, button)) {
                    true
                } else {
                    super.method_25402(mouseX, mouseY, button)
                }
            }

            override fun method_37006(): class_2561 {
                return class_2561.method_43470("${command.name} - ${command.category.name}")
            }
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // commandListWidget must already be set by method_25426 here, as it must in the scroll
        // handler below.
        if (commandListWidget.method_25402(mouseX, mouseY, button)) {
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (commandListWidget.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }
}
