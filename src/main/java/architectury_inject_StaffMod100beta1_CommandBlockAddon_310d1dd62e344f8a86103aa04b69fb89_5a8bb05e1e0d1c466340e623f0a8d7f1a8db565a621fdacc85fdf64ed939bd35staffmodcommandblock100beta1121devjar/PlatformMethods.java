/*
 * Returns a fixed platform identifier string; getCurrentTarget always yields "fabric" with no
 * lookup or state.
 */
package architectury_inject_StaffMod100beta1_CommandBlockAddon_310d1dd62e344f8a86103aa04b69fb89_5a8bb05e1e0d1c466340e623f0a8d7f1a8db565a621fdacc85fdf64ed939bd35staffmodcommandblock100beta1121devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
