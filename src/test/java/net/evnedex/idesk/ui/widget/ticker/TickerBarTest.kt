/*
 * Checks under Robolectric, on a 1920×1080 landscape screen, that TickerBar shows text for one
 * news, one weather, one water and one currency item, and that tickerSegments gives the weather
 * and water items icon segments.
 */
package net.evnedex.idesk.ui.widget.ticker

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import net.evnedex.idesk.data.player.TickerItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land")
class TickerBarTest {
    @get:Rule val compose = createComposeRule()

    private val items = listOf(
        TickerItem(type = "news", text = "Открыт новый терминал"),
        TickerItem(type = "weather", label = "Калининград", temp = 8.7, description = "облачно", icon = "04d"),
        TickerItem(type = "water", label = "Балтийское море", temp = -0.6),
        TickerItem(type = "currency", from = "USD", to = "RUB", rate = 81.25),
    )

    @Test
    fun showsNewsWeatherWaterAndCurrency() {
        // The marquee never stops moving; the text is checked as composed.
        compose.mainClock.autoAdvance = false
        compose.setContent { TickerBar(items) }

        // The expected parts show the formatting: 8.7 rounds to +9° with an explicit plus, −0.6
        // rounds to −1° with a minus sign character rather than a hyphen, and the rate 81.25 is
        // written 81,25 with the rouble sign.
        for (part in listOf("Открыт новый терминал", "Калининград", "+9°", "Балтийское море", "−1°", "USD 81,25 ₽")) {
            // substring = true because each part sits inside a longer composed text.
            compose.onNodeWithText(part, substring = true).assertExists()
        }
        // Weather and water carry their glyphs in place of the condition text.
        val glyphs = tickerSegments(items).filterIsInstance<TickerSegment.Glyph>().map { it.icon }
        // Exactly two glyphs are expected, in item order; the news and currency items give none.
        assertEquals(listOf(WeatherIcon.BROKEN_CLOUDS, WeatherIcon.WATER), glyphs)
    }
}
