/*
 * Keeps block selection state in one object: recents capped at ten, a set of favorites, and named
 * packs with one active pack. The functions selectBlock, scrollRecent, setActivePack and
 * scrollActivePack each write selectedBlock. When the chosen block is in the active pack,
 * selectBlock also moves activePackIndex to its position there. Three packs are created at init,
 * and the first of them becomes active.
 */
package draberio.avm_staff.internal.screen

import java.util.LinkedList
import net.minecraft.class_1747

object BlockSelectionData {

    // ── Quick Build ──────────────────────────────────────────────────────
    private val _favorites = mutableSetOf<class_1747>()
    private val _recents = LinkedList<class_1747>()

    var selectedBlock: class_1747? = null
        private set

    var selectedIndex: Int = 0
        private set

    private const val MAX_RECENTS = 10

    /**
     * Moves the block to the front of recents, removing any earlier copy first so that it appears
     * only once. Entries beyond MAX_RECENTS are then trimmed from the back, and index 0 points at
     * this block.
     */
    fun selectBlock(block: class_1747) {
        selectedBlock = block
        _recents.remove(block)
        _recents.addFirst(block)
        while (_recents.size > MAX_RECENTS) _recents.removeLast()
        selectedIndex = 0
        activePack?.let { pack ->
            val i = pack.blocks.indexOf(block)
            if (i != -1) activePackIndex = i
        }
    }

    val recents: List<class_1747> get() = _recents.toList()

    fun scrollRecent(direction: Int) {
        if (_recents.isEmpty()) return
        // This clamps rather than wraps: with three recents at index 2, scrolling by +1 stays at
        // 2.
        selectedIndex = (selectedIndex + direction).coerceIn(0, _recents.size - 1)
        selectedBlock = _recents[selectedIndex]
    }

    fun toggleFavorite(block: class_1747) {
        if (block in _favorites) _favorites.remove(block) else _favorites.add(block)
    }

    fun isFavorite(block: class_1747): Boolean = block in _favorites

    /**
     * The list is sorted by the method_7848 string on every read, because the backing set keeps no
     * order.
     */
    val favorites: List<class_1747> get() = _favorites.sortedBy { it.method_7848().string }

    fun clearRecents() {
        _recents.clear()
        selectedIndex = 0
    }

    // ── Block Packs ──────────────────────────────────────────────────────
    private val _packs = mutableListOf<BlockPack>()
    var activePack: BlockPack? = null
        private set
    var activePackIndex = 0
        private set

    init {
        // default packs
        createPack("Quick Build")
        createPack("Decoration")
        createPack("Redstone")
    }

    fun createPack(name: String): BlockPack {
        val pack = BlockPack(name = name)
        _packs.add(pack)
        if (activePack == null) activePack = pack
        return pack
    }

    fun deletePack(pack: BlockPack) {
        _packs.remove(pack)
        if (activePack == pack) {
            // Deleting the active pack makes the first remaining pack active, or null when none
            // are left. In that case scrolling does nothing and the HUD list is empty.
            activePack = _packs.firstOrNull()
            activePackIndex = 0
        }
    }

    fun renamePack(pack: BlockPack, newName: String) {
        pack.name = newName
    }

    val packs: List<BlockPack> get() = _packs.toList()

    fun addBlockToPack(pack: BlockPack, block: class_1747) {
        pack.addBlock(block)
    }

    fun removeBlockFromPack(pack: BlockPack, block: class_1747) {
        pack.removeBlock(block)
    }

    fun setActivePack(pack: BlockPack) {
        activePack = pack
        activePackIndex = 0
        if (pack.blocks.isNotEmpty()) selectedBlock = pack.blocks[0]
    }

    /**
     * Only the first five blocks of the active pack are exposed here.
     */
    val activePackForHUD: List<class_1747> get() = activePack?.blocks?.take(5) ?: emptyList()

    fun scrollActivePack(direction: Int) {
        val pack = activePack ?: return
        if (pack.blocks.isEmpty()) return
        // Int.mod wraps in both directions: with 4 blocks at index 0, direction -1 gives index 3.
        activePackIndex = (activePackIndex + direction).mod(pack.blocks.size)
        selectedBlock = pack.blocks[activePackIndex]
    }

    val activePackName: String get() = activePack?.name ?: "No Pack"
}
