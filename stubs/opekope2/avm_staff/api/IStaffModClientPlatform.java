// Stand-in for the staff mod's IStaffModClientPlatform (opekope2.avm_staff.api.IStaffModClientPlatform): standalone models the host loaded, by id.
package opekope2.avm_staff.api;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1087;
import net.minecraft.class_2960;

public interface IStaffModClientPlatform {
    /** The host puts every model it loaded for the ids that ModelLoadingPlugin.collectModels() returned into Instance.models. */
    StandaloneModels Instance = new StandaloneModels();

    class_1087 getStandaloneModel(class_2960 modelId);

    final class StandaloneModels implements IStaffModClientPlatform {
        public final Map<class_2960, class_1087> models = new LinkedHashMap<>();

        /** null when no model was loaded under that id. */
        @Override
        public class_1087 getStandaloneModel(class_2960 modelId) {
            return models.get(modelId);
        }
    }
}
