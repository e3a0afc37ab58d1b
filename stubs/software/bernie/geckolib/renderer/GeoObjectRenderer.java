// Stand-in for GeckoLib 4's GeoObjectRenderer (software.bernie.geckolib.renderer.GeoObjectRenderer, Minecraft 1.21.1): runs the animatable's controllers, then walks the bones of its model's class-path geo json, calling every layer's renderForBone; draws no cubes, records each render.
package software.bernie.geckolib.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import org.joml.Quaternionf;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoObjectRenderer<T extends GeoAnimatable> implements GeoRenderer<T> {
    /** One render: the model, its texture, the animations its controllers played, and the animatable's tick. */
    public record Drawn(class_2960 model, class_2960 texture, List<String> animations, double tick) { }

    /** Every render since the host last cleared the list. */
    public static final List<Drawn> drawn = new ArrayList<>();

    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> layers = new ArrayList<>();
    private List<GeoBone> topLevelBones;

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoObjectRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        layers.add(layer);
        return this;
    }

    /** modelResource: the file under assets/, e.g. avm_staff:geo/ride_staff.geo.json. */
    private List<GeoBone> topLevelBones(class_2960 modelResource) {
        if (topLevelBones == null) {
            // The geo json is read from the class path on the first render and its bones are kept
            // for later renders; GeckoLib takes baked models from its cache, which it fills when
            // resources reload.
            topLevelBones = loadBones(modelResource);
        }
        return topLevelBones;
    }

    public void render(class_4587 poseStack, T animatable, class_4597 bufferSource, class_1921 renderType, class_4588 buffer,
                       int packedLight, float partialTick) {
        List<String> playing = new ArrayList<>();
        for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManagerForId(animatable.hashCode()).getAnimationControllers()) {
            RawAnimation animation = controller.process();
            if (animation != null) playing.addAll(animation.getAnimationStages());
        }
        class_2960 modelResource = model.getModelResource(animatable);
        drawn.add(new Drawn(modelResource, model.getTextureResource(animatable), playing, animatable.getTick(animatable)));
        for (GeoBone bone : topLevelBones(modelResource)) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, class_4608.field_21444);
        }
    }

    protected void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType, class_4597 bufferSource,
                                     class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
        // Only the pivot and rotation move the pose in this stub; GeckoLib also translates by the
        // bone's animated position and scales by its animated scale before moving back from the
        // pivot.
        poseStack.method_22903();
        double px = bone.getPivotX() / 16.0;
        double py = bone.getPivotY() / 16.0;
        double pz = bone.getPivotZ() / 16.0;
        poseStack.method_22904(px, py, pz);
        if (bone.getRotX() != 0 || bone.getRotY() != 0 || bone.getRotZ() != 0) {
            poseStack.method_22907(new Quaternionf().rotateZ(bone.getRotZ()).rotateY(bone.getRotY()).rotateX(bone.getRotX()));
        }
        poseStack.method_22904(-px, -py, -pz);
        for (GeoRenderLayer<T> layer : layers) {
            layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
        poseStack.method_22909();
    }

    /** Bedrock geometry: bones listed flat with their parent's name; rotations in degrees, X and Y turned the other way as GeckoLib does. */
    private List<GeoBone> loadBones(class_2960 modelResource) {
        String path = "assets/" + modelResource.method_12836() + "/" + modelResource.method_12832();
        ClassLoader loader = GeoObjectRenderer.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Unable to find model file: " + path);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject geometry = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            JsonArray bones = geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray();
            Map<String, List<JsonObject>> childrenByParent = new LinkedHashMap<>();
            List<JsonObject> roots = new ArrayList<>();
            for (JsonElement element : bones) {
                JsonObject json = element.getAsJsonObject();
                if (json.has("parent")) {
                    childrenByParent.computeIfAbsent(json.get("parent").getAsString(), k -> new ArrayList<>()).add(json);
                } else {
                    roots.add(json);
                }
            }
            List<GeoBone> top = new ArrayList<>();
            for (JsonObject json : roots) {
                top.add(buildBone(json, childrenByParent));
            }
            return top;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static GeoBone buildBone(JsonObject json, Map<String, List<JsonObject>> childrenByParent) {
        float[] pivot = triple(json, "pivot");
        float[] rotation = triple(json, "rotation");
        // Only the name, pivot and rotation are read in this stub; GeckoLib's model factory also
        // bakes each bone's cubes.
        GeoBone bone = new GeoBone(json.get("name").getAsString(), -pivot[0], pivot[1], pivot[2],
                (float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2]));
        for (JsonObject child : childrenByParent.getOrDefault(bone.getName(), List.of())) {
            bone.getChildBones().add(buildBone(child, childrenByParent));
        }
        return bone;
    }

    private static float[] triple(JsonObject json, String key) {
        if (!json.has(key)) {
            return new float[3];
        }
        JsonArray array = json.getAsJsonArray(key);
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }
}
