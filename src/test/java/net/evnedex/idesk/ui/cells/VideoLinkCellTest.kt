package net.evnedex.idesk.ui.cells

import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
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
class VideoLinkCellTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /** A video host that never answers, so a stream stays connecting (spinner) for the whole test. */
    private val silentHost = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        createContext("/") { runCatching { Thread.sleep(60_000) }; it.close() }
        start()
    }
    private val host = "http://${silentHost.address.hostString}:${silentHost.address.port}"

    @After fun stopHost() = silentHost.stop(0)

    private fun views(root: View = compose.activity.window.decorView): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** What the cell put on screen for its link, in a word. */
    private fun player(): String {
        val all = views()
        val spinner = compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate))
            .fetchSemanticsNodes().isNotEmpty()
        return when {
            all.any { it is YouTubePlayerView } -> "youtube"
            shown("Ошибка воспроизведения") -> "youtube fallback"
            all.any { it is WebView } -> "embed " + shadowOf(all.filterIsInstance<WebView>().single()).lastLoadedUrl
            all.any { it is TextureView } -> if (spinner) "stream" else "progressive"
            shown("Формат ссылки не поддерживается") -> "unsupported"
            else -> "nothing"
        }
    }

    @Test
    fun eachKindOfLinkGetsItsPlayer() {
        val expected = linkedMapOf(
            "https://www.youtube.com/watch?v=dQw4w9WgXcQ" to "youtube",
            "https://youtu.be/short" to "youtube fallback",
            "https://rutube.ru/video/abc123def/" to "embed https://rutube.ru/play/embed/abc123def",
            "https://vk.com/video-22822305_456241864" to
                "embed https://vkvideo.ru/video_ext.php?oid=-22822305&id=456241864&hd=2&autoplay=1",
            "$host/live/stream.mpd" to "stream",
            "$host/clips/intro.mp4" to "progressive",
            "ftp://example.com/video.mp4" to "unsupported",
        )
        var link by mutableStateOf(expected.keys.first())
        compose.setContent { board("""{"link": "$link", "cell_type": "video_link"}""").ShowCell() }

        val seen = expected.keys.associateWith { l ->
            link = l
            compose.waitForIdle()
            player()
        }
        assertEquals(expected, seen)
    }
}
