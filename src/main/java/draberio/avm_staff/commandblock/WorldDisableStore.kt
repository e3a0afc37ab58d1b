/*
 * Persists CommandBlockConfig.disabledStaffKeys as a JSON array of strings in a file under the
 * server's save path for class_5218.field_24188. load replaces the in-memory set from that file
 * and save writes the current set back. Both silently discard any exception.
 */
package draberio.avm_staff.commandblock

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.minecraft.class_5218
import net.minecraft.server.MinecraftServer

object WorldDisableStore {

    private val gson = GsonBuilder().setPrettyPrinting().create()

    private fun path(server: MinecraftServer): Path =
        server.method_27050(class_5218.field_24188).resolve("avm_staff_disabled.json")

    /**
     * Clearing first keeps keys from a previously loaded world from carrying over. A missing file
     * leaves the set empty, and a parse failure keeps whatever keys were added before it.
     */
    fun load(server: MinecraftServer) {
        CommandBlockConfig.disabledStaffKeys.clear()
        try {
            val p = path(server)
            if (!Files.exists(p)) return
            val arr = JsonParser.parseString(p.readText()).asJsonArray
            for (el in arr) {
                CommandBlockConfig.disabledStaffKeys.add(el.asString)
            }
        } catch (_: Exception) {
        }
    }

    fun save(server: MinecraftServer) {
        try {
            val arr = JsonArray()
            for (k in CommandBlockConfig.disabledStaffKeys) {
                arr.add(k)
            }
            val p = path(server)
            // Parent directories are created so the first save in a world still succeeds.
            p.parent?.let { Files.createDirectories(it) }
            p.writeText(gson.toJson(arr))
        } catch (_: Exception) {
        }
    }
}
