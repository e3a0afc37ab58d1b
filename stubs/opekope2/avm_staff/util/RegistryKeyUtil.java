// Stand-in for the staff mod's RegistryKeyUtil (opekope2.avm_staff.util.RegistryKeyUtil): makes keys of one registry under one mod id.
package opekope2.avm_staff.util;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

public class RegistryKeyUtil<T> {
    private final String modId;
    private final class_5321<class_2378<T>> registry;

    public RegistryKeyUtil(String modId, class_5321<class_2378<T>> registry) {
        this.modId = modId;
        this.registry = registry;
    }

    public class_5321<T> registryKey(String path) {
        return class_5321.method_29179(registry, class_2960.method_60655(modId, path));
    }
}
