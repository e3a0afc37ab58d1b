// Stand-in for Minecraft 1.21.1's StructureTemplate (net.minecraft.class_3499), intermediary names; a size and block lists saved from a world region.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3499 {
    /** blockInfoLists: read by the project through an @Accessor("blockInfoLists") mixin. */
    private final List<class_5162> field_15586 = new ArrayList<>();
    private class_2382 size = new class_2382(0, 0, 0);

    /** getSize */
    public class_2382 method_15160() {
        return size;
    }

    /** Replaces the content with the blocks (air included) of the region starting at start with the given size. */
    public void saveFromWorld(class_1937 world, class_2338 start, class_2382 size) {
        List<class_3501> infos = new ArrayList<>();
        for (int y = 0; y < size.method_10264(); y++) {
            for (int z = 0; z < size.method_10260(); z++) {
                for (int x = 0; x < size.method_10263(); x++) {
                    class_2338 pos = new class_2338(start.method_10263() + x, start.method_10264() + y, start.method_10260() + z);
                    // Block-entity data is always null here; Minecraft saves each block entity's
                    // NBT.
                    infos.add(new class_3501(new class_2338(x, y, z), world.method_8320(pos), null));
                }
            }
        }
        this.size = size;
        field_15586.clear();
        field_15586.add(new class_5162(infos));
    }

    /** StructureBlockInfo: position relative to the template's corner, state, block-entity data (null here). */
    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {
    }

    /** PalettedBlockInfoList: one palette's blocks. */
    public static final class class_5162 {
        private final List<class_3501> infos;

        public class_5162(List<class_3501> infos) {
            this.infos = infos;
        }

        /** getAll */
        public List<class_3501> method_27125() {
            return infos;
        }
    }
}
