// Stand-in for GeckoLib's GeoBone (software.bernie.geckolib.cache.object.GeoBone): a named bone with pivot, rotation (radians) and child bones.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    /**
     * The rotation is fixed at construction in this stub; GeckoLib's bones have setters, so
     * animations can change rotation every frame.
     */
    private final float rotX;
    private final float rotY;
    private final float rotZ;
    private final List<GeoBone> children = new ArrayList<>();

    public GeoBone(String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public String getName() {
        return name;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }
}
