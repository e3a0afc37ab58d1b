/*
 * Holds a named, ordered list of block entries that has a random UUID as its own identity. The
 * addBlock function skips entries that are already present, so the list stays free of duplicates
 * when blocks are added only through it.
 */
package draberio.avm_staff.internal.screen

import java.util.UUID
import net.minecraft.class_1747

data class BlockPack(
    val id: UUID = UUID.randomUUID(),
    var name: String,
    val blocks: MutableList<class_1747> = mutableListOf()
) {
    fun addBlock(block: class_1747) {
        if (!blocks.contains(block)) {
            blocks.add(block)
        }
    }

    fun removeBlock(block: class_1747) {
        blocks.remove(block)
    }

    fun containsBlock(block: class_1747): Boolean = blocks.contains(block)

    fun isEmpty(): Boolean = blocks.isEmpty()

    fun size(): Int = blocks.size
}
