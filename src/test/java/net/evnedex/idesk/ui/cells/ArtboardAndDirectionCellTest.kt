/*
 * Shows two cells built by board() from JSON and drawn with ShowCell on a landscape screen. The
 * html_page cell loads its page into a WebView, at a URL built from the idesk.host property
 * followed by file_path. The direction cell places its image over the upper half and its name and
 * arrow centred in the lower half. The host property is cleared after each test.
 */
package net.evnedex.idesk.ui.cells

import android.view.View
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.unit.dp
import net.evnedex.idesk.ui.withDescendants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land")
class ArtboardAndDirectionCellTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @After fun clearHost() { System.clearProperty("idesk.host") }

    /**
     * The WebView is a classic View inside the window, so it is found by walking the decor view's
     * tree.
     */
    private fun views(): List<View> = compose.activity.window.decorView.withDescendants()

    @Test
    fun artboardShowsItsPageFromTheServer() {
        System.setProperty("idesk.host", "http://player-server.test")
        val cell = board("""{"id": 9, "cell_type": "html_page", "width": 1920, "height": 1080, "file_path": "/pages/welcome.html"}""")
        compose.setContent { cell.ShowCell() }
        compose.waitForIdle()

        val page = views().filterIsInstance<WebView>().single()
        // The loaded URL is the host followed directly by file_path.
        assertEquals("http://player-server.test/pages/welcome.html", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun directionShowsItsImageAboveTheNameAndTheArrow() {
        // A one-cell schema gives the image weight 1: it takes the top half, the name and arrow the bottom half.
        val cell = board("""{"id": 2, "name": "Конференц-зал", "type": "right", "board_id": 7, "cell_type": "direction",
            "media_path": "/media/hall.png"}""")
        compose.setContent { cell.ShowCell() }

        // The root starts at 0, so its bottom equals the cell's height.
        val cellHeight = compose.onRoot().getUnclippedBoundsInRoot().bottom
        val name = compose.onNodeWithText("Конференц-зал").assertExists().getUnclippedBoundsInRoot()
        // The name and the arrow under it (60 dp gap + 140 dp icon) are centred in the bottom half.
        val blockCentre = name.top + (name.bottom - name.top + 200.dp) / 2
        // The bottom half's centre lies at three quarters of the height. A 1 dp tolerance absorbs
        // rounding.
        assertEquals((cellHeight * 0.75f).value, blockCentre.value, 1f)
    }
}
