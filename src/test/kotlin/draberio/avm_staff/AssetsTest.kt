/*
 * Checks that assets the mod loads exist and are well formed on the test classpath. Key-mapping
 * names and categories must translate, and each avm_staff sound event needs a sounds.json entry
 * whose files are Ogg data. Each avm_staff particle's textures, and the textures drawn in one HUD
 * render, must decode as images. Resources are read through the class loader under
 * assets/<namespace>/.
 */
package draberio.avm_staff

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.architectury.event.events.client.ClientGuiEvent
import dev.architectury.registry.client.keymappings.KeyMappingRegistry
import draberio.avm_staff.commandblock.ClientControlPoolTypes
import draberio.avm_staff.commandblock.ControlProjectileHud
import javax.imageio.ImageIO
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_7923
import net.minecraft.class_9779
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Game

class AssetsTest {
    private fun resource(ns: String, path: String) = javaClass.classLoader.getResource("assets/$ns/$path")

    private fun json(ns: String, path: String): JsonObject =
        resource(ns, path)!!.openStream().reader().use { JsonParser.parseReader(it).asJsonObject }

    private fun assertImage(ns: String, path: String) {
        val url = resource(ns, path)
        assertNotNull(url, "missing $ns:$path")
        // ImageIO.read gives null when no reader recognises the data, so a file that is present
        // but undecodable fails here.
        assertNotNull(ImageIO.read(url), "unreadable image $ns:$path")
    }

    private fun ours(ids: Iterable<class_2960>) = ids.filter { it.method_12836() == "avm_staff" }

    @Test fun everythingTheModLoadsIsShipped() {
        val game = Game("Steve")
        game.holdStaff()

        val keys = KeyMappingRegistry.MAPPINGS
        assertEquals(6, keys.size)
        // The count fixes the key mappings at six; the set drops repeated category names before
        // each is translated.
        for (name in keys.flatMap { listOf(it.translationKey, it.category) }.toSet()) {
            val shown = class_2561.method_43471(name).string
            // An untranslated key comes back as the key itself, so a result equal to it fails.
            assertTrue(shown != name && shown.isNotBlank(), "untranslated key name $name")
        }

        val sounds = json("avm_staff", "sounds.json")
        val events = ours(class_7923.SOUND_EVENT.method_10235())
        assertEquals(7, events.size)
        for (id in events) {
            val entry = sounds.getAsJsonObject(id.method_12832())
            assertNotNull(entry, "no sounds.json entry for $id")
            for (s in entry.getAsJsonArray("sounds")) {
                // A sounds entry may be a plain name string or an object with a name field.
                val file = class_2960.method_60654(if (s.isJsonObject) s.asJsonObject["name"].asString else s.asString)
                val bytes = resource(file.method_12836(), "sounds/${file.method_12832()}.ogg")?.readBytes()
                // Ogg data starts with the four bytes OggS, so this checks format as well as
                // presence.
                assertTrue(bytes != null && String(bytes, 0, 4) == "OggS", "missing sound file $file for $id")
            }
        }

        val particles = ours(class_7923.field_41180.method_10235())
        assertTrue(particles.any { it.method_12832() == "beam_dot" })
        for (id in particles) {
            for (t in json(id.method_12836(), "particles/${id.method_12832()}.json").getAsJsonArray("textures")) {
                val tex = class_2960.method_60654(t.asString)
                assertImage(tex.method_12836(), "textures/particle/${tex.method_12832()}.png")
            }
        }

        // Sets the pool type and activates the control HUD before firing the HUD render event,
        // then restores both afterwards.
        ClientControlPoolTypes.set(-1)
        ControlProjectileHud.activate()
        val ctx = class_332()
        ClientGuiEvent.RENDER_HUD.invoker().renderHud(ctx, class_9779 { 0f })
        ControlProjectileHud.deactivate()
        ClientControlPoolTypes.set(0)
        val drawn = ctx.textures.map { it.texture }.toSet()
        assertTrue(drawn.size >= 4, "HUD textures drawn: $drawn")
        for (tex in drawn) assertImage(tex.method_12836(), tex.method_12832())
    }
}
