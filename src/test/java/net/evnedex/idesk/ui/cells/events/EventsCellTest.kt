/*
 * Renders an events cell in its list, groups and doorplate layouts from one board at a fixed
 * screen time, then checks which titles, halls and headings appear. The board holds one hall and
 * three sessions on the screen's date, so at that time one session has ended, one is running and
 * one is still to come. The list test also moves both Robolectric's system clock and the Compose
 * clock, to see the alternate-language mode turn the page to English.
 */
package net.evnedex.idesk.ui.cells.events

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import java.time.Duration
import kotlinx.datetime.LocalDateTime
import net.evnedex.idesk.player.LocalScreenNow
import net.evnedex.idesk.ui.cells.ShowCell
import net.evnedex.idesk.ui.cells.board
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
// Instrumenting the cell's package lets Robolectric's clock answer its System.currentTimeMillis().
@Config(qualifiers = "w1920dp-h1080dp-land", instrumentedPackages = ["net.evnedex.idesk.ui.cells.events"])
class EventsCellTest {
    @get:Rule val compose = createComposeRule()

    /** The screen clock: 2 June 2025, 10:00. */
    private val now = LocalDateTime(2025, 6, 2, 10, 0)

    /**
     * layout picks one of the three renderings; languageMode is single unless a test asks for
     * alternate, which only the list test does.
     */
    private fun showEventsCell(layout: String, languageMode: String = "single") {
        // Every session shares the screen clock's date; only the start and end times differ.
        val session = { start: String, end: String -> """{"date": "2025-06-02", "time_start": "$start", "time_end": "$end"}""" }
        // Sessions 08:00–09:00, 09:30–11:00 and 12:00–13:00 against a screen time of 10:00 give
        // one past, one current and one upcoming event. Only the last two have English titles.
        val board = board(
            """{"cell_type": "events", "id": 5, "layout": "$layout", "languages": ["ru", "en"],
                "language_mode": "$languageMode", "interval_sec": 5,
                "halls": [{"id": 1, "name": "Зал «Нева»", "name_translations": {"en": "Neva Hall"}, "arrow": "right"}],
                "groups": [{"title": "Налево", "arrow": "left", "halls": [{"id": 1, "name": "Зал «Нева»"}]}],
                "events": [
                  {"id": 1, "title": "Утренний брифинг", "hall_ids": [1], "sessions": [${session("08:00", "09:00")}]},
                  {"id": 2, "title": "Форум ритейла", "title_translations": {"en": "Retail Forum"}, "hall_ids": [1],
                   "sessions": [${session("09:30", "11:00")}]},
                  {"id": 3, "title": "Мастер-класс", "title_translations": {"en": "Workshop"}, "hall_ids": [1],
                   "sessions": [${session("12:00", "13:00")}]}]}""",
        )
        compose.setContent {
            // The cell reads the time from LocalScreenNow, here a lambda that always returns now,
            // so the session states hold still while the clocks move.
            CompositionLocalProvider(LocalScreenNow provides { now }) { board.ShowCell() }
        }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun listShowsTodaysSessionsAndAlternatesLanguages() {
        showEventsCell("list", languageMode = "alternate")

        compose.onNodeWithText("МЕРОПРИЯТИЯ СЕГОДНЯ").assertExists()
        compose.onNodeWithText("Форум ритейла").assertExists()
        compose.onNodeWithText("Мастер-класс").assertExists()
        compose.onNodeWithText("Утренний брифинг").assertDoesNotExist() // ended at 09:00

        // After interval_sec the same page comes in English only. The reel reads the wall clock and
        // ticks on the Compose clock: both move here, the latter over the next tick and the crossfade.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        compose.mainClock.advanceTimeBy(1_000)
        // In alternate mode the Russian title is replaced, not shown beside the English one.
        assertTrue(shown("Retail Forum") && !shown("Форум ритейла"))
        // The hall name switches too, through name_translations.
        assertTrue(shown("Workshop") && shown("Neva Hall"))
    }

    @Test
    fun groupsShowEachHallWithItsCurrentSession() {
        showEventsCell("groups")

        // The group title, the hall and the session running at 10:00 all appear.
        assertTrue(shown("Налево") && shown("Зал «Нева»") && shown("Форум ритейла"))
    }

    @Test
    fun doorplateShowsTheOngoingSessionAndWhatFollows() {
        showEventsCell("doorplate")

        // The heading carries both languages, even though this test uses the single mode.
        compose.onNodeWithText("ИДЁТ СЕЙЧАС · Now").assertExists()
        compose.onNodeWithText("Форум ритейла").assertExists()
        // The ongoing session's time range, with an en dash between start and end.
        compose.onNodeWithText("09:30 – 11:00").assertExists()
        compose.onNodeWithText("ДАЛЕЕ · Next").assertExists()
        // The 12:00 session is the one that follows.
        compose.onNodeWithText("Мастер-класс").assertExists()
    }
}
