package draberio.avm_staff.mixin;

import java.util.List;

import net.minecraft.class_3499;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin to expose the blockInfoLists field in StructureTemplate.
 */
@Mixin(class_3499.class)
public interface StructureTemplateAccessor {

    /**
     * Exposes the template's block lists directly, so edits to the returned list change the
     * template.
     */
    @Accessor("blockInfoLists")
    List<class_3499.class_5162> getBlockInfoLists();
}
