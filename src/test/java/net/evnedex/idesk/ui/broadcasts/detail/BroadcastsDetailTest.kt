/*
 * Tests the broadcast detail screen under Robolectric: which block getActive picks, which board is
 * drawn, how a board splits its area by schema and layout, and how the time and currency widgets
 * fill in. Boards are built from Marker cells, whose test tags show where each cell was placed.
 * Blocks take optional weekday lists and "HH:mm-HH:mm" windows, and times are parsed from ISO
 * strings. The screen is given a fixed now and fixed widget callbacks, so results depend on
 * neither the real clock nor a server.
 */
package net.evnedex.idesk.ui.broadcasts.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBlockEntity
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.BroadcastCurrencyServiceEntity
import net.evnedex.idesk.domain.model.BroadcastCurrencyServiceOptionsEntity
import net.evnedex.idesk.domain.model.BroadcastEntity
import net.evnedex.idesk.domain.model.BroadcastTimeServiceEntity
import net.evnedex.idesk.domain.model.BroadcastWaterServiceEntity
import net.evnedex.idesk.domain.model.BroadcastWaterServiceOptionsEntity
import net.evnedex.idesk.domain.model.BroadcastWeatherServiceEntity
import net.evnedex.idesk.domain.model.BroadcastWeatherServiceOptionsEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.text
import net.evnedex.uikit.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A cell that only marks where the board put it. */
private class Marker(val tag: String) : CellEntity {
    override val cellType = CellType.Unknown

    @Composable
    override fun Content(modifier: Modifier, board: BroadcastBoardEntity, screenOrientation: ScreenOrientation, isVisible: Boolean) {
        // fillMaxSize makes the marker's bounds equal to the slot the board gives it. Comparing
        // two markers' bounds therefore measures the board's own split.
        Box(modifier.fillMaxSize().testTag(tag))
    }
}

/**
 * schema defaults to weight 1 per cell. Weather and water are always off, and time and currency
 * are switched by the flags. The currency pair is fixed at USD to RUB, which is the pair the
 * widget label shows.
 */
private fun board(
    vararg cells: CellEntity,
    layout: LayoutOrientation = LayoutOrientation.Horizontal,
    schema: List<Float> = List(cells.size) { 1f },
    time: Boolean = false,
    currency: Boolean = false,
) = BroadcastBoardEntity(
    id = 1, name = "board", layout = layout, schema = schema,
    weatherService = BroadcastWeatherServiceEntity(false, BroadcastWeatherServiceOptionsEntity(0.0, 0.0)),
    waterService = BroadcastWaterServiceEntity(false, BroadcastWaterServiceOptionsEntity(0.0, 0.0)),
    currencyService = BroadcastCurrencyServiceEntity(currency, BroadcastCurrencyServiceOptionsEntity("USD", "RUB")),
    timeService = BroadcastTimeServiceEntity(time),
    createdAt = java.time.LocalDateTime.MIN, updatedAt = java.time.LocalDateTime.MIN,
    cells = cells.toList(),
)

/**
 * The window is split at its first '-'. For example, "09:00-10:00" gives start 09:00 and end
 * 10:00, and a null window leaves both ends null. An empty days list is the default.
 */
private fun block(board: BroadcastBoardEntity, days: List<Int> = emptyList(), window: String? = null, isDefault: Boolean = false) =
    BroadcastBlockEntity(
        days = days,
        timeStart = window?.substringBefore('-')?.let(LocalTime::parse),
        timeEnd = window?.substringAfter('-')?.let(LocalTime::parse),
        isDefault = isDefault,
        board = board,
    )

// 2025-06-02 is a Monday.
private fun at(iso: String) = LocalDateTime.parse(iso)

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land")
class BroadcastsDetailTest {
    @get:Rule val compose = createComposeRule()

    // now defaults to Monday noon. The time widget always gets "12:34", and the currency widget
    // always gets 81.25 whatever pair it asks for.
    private fun show(vararg blocks: BroadcastBlockEntity, now: LocalDateTime = at("2025-06-02T12:00")) =
        compose.setContent {
            BroadcastsDetailScreen(
                loaded = BroadcastsDetailViewModel.UiState.Loaded(ScreenOrientation.Zero, BroadcastEntity(1, "b", blocks.toList())),
                screenNow = { now },
                updateTime = { it("12:34") },
                updateCurrency = { _, update -> update(81.25) },
            )
        }

    @Test
    fun picksTheBlockByTimeWindowThenWeekdayThenDefault() {
        // Four candidates: a default block, a Monday-only block, a Monday morning window, and a
        // Monday window that crosses midnight.
        val default = block(board(), isDefault = true)
        val monday = block(board(), days = listOf(1))
        val morning = block(board(), days = listOf(1), window = "09:00-10:00")
        val night = block(board(), days = listOf(1), window = "23:00-07:00")
        val blocks = listOf(default, monday, morning, night)

        // At Monday 09:30 both monday and morning match, and morning is returned. A matching time
        // window outranks a plain weekday match.
        assertEquals(morning, blocks.getActive(null, at("2025-06-02T09:30")))
        // At Monday 11:00 neither window covers the time, so the plain weekday block wins.
        assertEquals(monday, blocks.getActive(null, at("2025-06-02T11:00")))
        assertEquals(night, blocks.getActive(null, at("2025-06-03T06:00"))) // Monday's night runs into Tuesday
        // At Tuesday 11:00 no weekday or window matches, so the default block is used.
        assertEquals(default, blocks.getActive(null, at("2025-06-03T11:00")))
        // Without a default block and with no match, getActive returns null.
        assertEquals(null, listOf(monday).getActive(null, at("2025-06-03T11:00")))
    }

    @Test
    fun showsTheActiveBlocksBoard() {
        // Monday noon lies inside 11:00-13:00, so the windowed block's board is drawn instead of
        // the default's.
        show(
            block(board(Marker("default")), isDefault = true),
            block(board(Marker("noon")), days = listOf(1), window = "11:00-13:00"),
        )
        compose.onNodeWithTag("noon").assertIsDisplayed()
    }

    @Test
    fun showsNoContentWhenNoBlockIsActive() {
        // On Tuesday the Monday-only block does not match and no default exists, so the no-content
        // text appears.
        show(block(board(Marker("monday")), days = listOf(1)), now = at("2025-06-03T12:00"))
        compose.onNodeWithText(text(R.string.no_content_now)).assertExists()
    }

    @Test
    fun laysTheBoardOutBySchemaAndLayout() {
        // Each board is wrapped in one default block, so it is always the active one.
        fun screen(board: BroadcastBoardEntity) = BroadcastsDetailViewModel.UiState.Loaded(
            ScreenOrientation.Zero, BroadcastEntity(1, "b", listOf(block(board, isDefault = true))),
        )
        compose.setContent {
            // A Column with two weight-1 boxes gives each screen half the height: the horizontal
            // board on top, the vertical one below.
            Column {
                Box(Modifier.weight(1f)) {
                    // Weights 1, 3, 1, 1 sum to 6. left gets 1/6 of the width and right 3/6, a
                    // ratio of 3.
                    BroadcastsDetailScreen(screen(board(Marker("left"), Marker("right"), Marker("h3"), Marker("h4"), schema = listOf(1f, 3f, 1f, 1f))))
                }
                Box(Modifier.weight(1f)) {
                    BroadcastsDetailScreen(screen(board(
                        Marker("top"), Marker("bottom"), Marker("v3"), Marker("v4"), layout = LayoutOrientation.Vertical, schema = listOf(2f, 1f, 1f, 1f),
                    )))
                }
            }
        }
        // Segments past the third show their own cells.
        compose.onNodeWithTag("h4").assertIsDisplayed()
        compose.onNodeWithTag("v4").assertIsDisplayed()
        val left = compose.onNodeWithTag("left").getBoundsInRoot()
        val right = compose.onNodeWithTag("right").getBoundsInRoot()
        // The 0.01 tolerance absorbs pixel rounding of the weighted widths.
        assertEquals(3f, right.width / left.width, 0.01f)
        // The edges must meet exactly: the board leaves no gap between neighbouring cells.
        assertEquals(left.right, right.left)
        assertEquals(left.height, right.height)

        val top = compose.onNodeWithTag("top").getBoundsInRoot()
        val bottom = compose.onNodeWithTag("bottom").getBoundsInRoot()
        // Weights 2, 1, 1, 1 give top 2/5 and bottom 1/5 of the height, a ratio of 2.
        assertEquals(2f, top.height / bottom.height, 0.01f)
        assertEquals(top.bottom, bottom.top)
        assertEquals(top.width, bottom.width)
    }

    @Test
    fun showsTheTimeAndCurrencyWidgetsWhereTheBoardAsksForThem() {
        val usd = board(Marker("a"), time = true, currency = true)
        var shown by mutableStateOf(usd)
        compose.setContent {
            BroadcastsDetailScreen(
                loaded = BroadcastsDetailViewModel.UiState.Loaded(
                    ScreenOrientation.Zero, BroadcastEntity(1, "b", listOf(block(shown, isDefault = true))),
                ),
                updateTime = { it("12:34") },
                updateCurrency = { options, update -> update(if (options.from == "EUR") 90.5 else 81.25) },
            )
        }
        compose.onNodeWithText("12:34").assertExists()
        compose.onNodeWithText("USD > RUB: 81.25").assertExists()
        // New content gives the board another pair: the widget shows that pair's rate.
        shown = usd.copy(currencyService = BroadcastCurrencyServiceEntity(true, BroadcastCurrencyServiceOptionsEntity("EUR", "RUB")))
        // 90.5 is shown as "90.50": the label formats the rate to two decimals.
        compose.onNodeWithText("EUR > RUB: 90.50").assertExists()
    }
}
