package draberio.avm_staff

import standin.Game
import standin.Recorded
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GameSmokeTest {
    @Test fun undoAnswersNothingToUndo() {
        val game = Game("Steve")
        game.holdStaff()
        game.tick()
        Recorded.clear()
        game.clientPlayer.field_3944.method_45730("commandstaff undo")
        println(Recorded.messages + Recorded.actionBar)
        assertTrue((Recorded.messages + Recorded.actionBar).any { "Nothing to undo" in it })
    }
}
