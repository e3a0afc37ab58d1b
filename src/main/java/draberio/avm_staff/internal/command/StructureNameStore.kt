package draberio.avm_staff.internal.command

import java.util.LinkedHashSet

// Stores structure names added locally and the list synced from the server.
object StructureNameStore {
    private val names = LinkedHashSet<String>()
    private var synced: List<String> = emptyList()

    @Volatile
    var version: Int = 0
        private set

    fun add(name: String) {
        // Blank or whitespace-only names are ignored; stored names are trimmed.
        val n = name.trim()
        if (n.isEmpty()) return
        // Removing first moves an existing name to the newest position, since re-adding alone
        // keeps its old slot.
        names.remove(n)
        names.add(n)
    }

    fun setSynced(list: List<String>) {
        // The version only changes when the synced list differs, so readers can compare it to
        // detect a real update.
        if (list != synced) {
            synced = list
            version++
        }
    }

    fun synced(): List<String> = synced

    // Insertion order is oldest -> newest; reverse so the newest names come first.
    fun all(): List<String> = names.toList().asReversed()
}
