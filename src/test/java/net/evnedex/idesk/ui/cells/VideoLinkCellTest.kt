/*
 * Checks how a video-link cell picks a player for each kind of link, and how the stream and
 * YouTube players behave when their input changes. A local HTTP server whose handler sleeps before
 * closing hosts the stream and file links, so those players never get data. player() reduces the
 * view tree and the semantics tree to one word, and the first test compares that word with an
 * expected map, link by link. The other two tests compose the player components directly and look
 * inside them: the ExoPlayer behind a texture view, and the YouTube bridge registered on a
 * Robolectric WebView.
 */
package net.evnedex.idesk.ui.cells

import android.net.ConnectivityManager
import android.view.TextureView
import android.view.View
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.exoplayer.ExoPlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import net.evnedex.idesk.ui.withDescendants
import net.evnedex.uikit.media3.StreamSource
import net.evnedex.uikit.media3.StreamVideoPlayer
import net.evnedex.uikit.media3.YoutubeVideoPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        // Daemon threads in a cached pool: each request gets its own thread, and a handler that is
        // still sleeping doesn't keep the JVM alive.
        executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        // Each request sleeps up to 60 s, then closes the exchange without a response; runCatching
        // keeps an interrupted sleep from throwing out of the handler.
        createContext("/") { runCatching { Thread.sleep(60_000) }; it.close() }
        start()
    }
    /**
     * Address and port are read back after start, because port 0 let the system choose any free
     * port.
     */
    private val host = "http://${silentHost.address.hostString}:${silentHost.address.port}"

    /**
     * stop(0) closes the server without waiting for exchanges still in progress.
     */
    @After fun stopHost() = silentHost.stop(0)

    /**
     * All views under the activity window, used to see which Android views the cell created.
     */
    private fun views(): List<View> = compose.activity.window.decorView.withDescendants()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** What the cell put on screen for its link, in a word. */
    private fun player(): String {
        val all = views()
        // An indeterminate progress bar in the semantics tree marks a player that is still
        // connecting.
        val spinner = compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate))
            .fetchSemanticsNodes().isNotEmpty()
        // The order of the checks matters: a stream and a progressive file both end in a
        // TextureView and are told apart only by the spinner.
        return when {
            all.any { it is YouTubePlayerView } -> "youtube"
            shown("Ошибка воспроизведения") -> "youtube fallback"
            // The embed is named by the URL that Robolectric recorded as last loaded into the
            // single WebView.
            all.any { it is WebView } -> "embed " + shadowOf(all.filterIsInstance<WebView>().single()).lastLoadedUrl
            all.any { it is TextureView } -> if (spinner) "stream" else "progressive"
            shown("Формат ссылки не поддерживается") -> "unsupported"
            else -> "nothing"
        }
    }

    @Test
    fun eachKindOfLinkGetsItsPlayer() {
        // Links are shown in this order. For the fourth link, the part before the underscore
        // becomes oid (minus sign kept) and the part after it becomes id.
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
        // One composition serves all links, so each check also covers switching from the previous
        // link's player.
        var link by mutableStateOf(expected.keys.first())
        compose.setContent { board("""{"link": "$link", "cell_type": "video_link"}""").ShowCell() }

        // associateWith visits the links in order, setting each one and letting composition settle
        // before reading what is shown.
        val seen = expected.keys.associateWith { l ->
            link = l
            compose.waitForIdle()
            player()
        }
        assertEquals(expected, seen)
    }

    @Test
    fun aStreamPlaysOnWhenItsSourceChanges() {
        var source by mutableStateOf<StreamSource>(StreamSource.Dash("$host/a.mpd"))
        compose.setContent { StreamVideoPlayer(source = source, isVisible = true) }
        // The source changes once, from a.mpd to b.mpd, both on the silent host.
        source = StreamSource.Dash("$host/b.mpd")
        compose.waitForIdle()
        // The texture view's listener is the shown player's own.
        val listener = views().filterIsInstance<TextureView>().single().surfaceTextureListener!!
        // The listener's this$0 field holds the object it belongs to; read by reflection, it gives
        // the ExoPlayer that registered it.
        val player = listener.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(listener) as ExoPlayer
        // playWhenReady still set after the change means the player goes on playing with the new
        // source.
        assertTrue(player.playWhenReady)
    }

    /**
     * Pages already sent the ready events, so a WebView reused across youTubeReady calls isn't
     * told twice.
     */
    private val readyPages = mutableSetOf<WebView>()

    /** A YouTube page, once loaded, finds the network up and reports the API and the player ready. */
    private fun youTubeReady(): WebView {
        compose.waitForIdle()
        val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        // Robolectric's shadow connectivity manager keeps the registered network callbacks;
        // calling onAvailable on each one reports the network as up.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        compose.waitForIdle()
        val page = views().filterIsInstance<WebView>().single()
        // add returns false for a page seen before, so only a new WebView gets the API-ready and
        // player-ready events.
        if (readyPages.add(page)) bridge(page).run { sendYouTubeIFrameAPIReady(); sendReady() }
        compose.waitForIdle()
        return page
    }

    /**
     * The object the player registered on the WebView under this name, called here as the page's
     * JavaScript would call it.
     */
    private fun bridge(page: WebView) = shadowOf(page).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge

    @Test
    fun youTubeLoadsTheVideoAgainForANewIdAfterAnErrorAndOnRetry() {
        var id by mutableStateOf("dQw4w9WgXcQ")
        // maxRetries = 1: the first error below is retried on its own after a delay, and the
        // second one leaves a retry button.
        compose.setContent { YoutubeVideoPlayer(youtubeVideoId = id, maxRetries = 1) }
        val first = youTubeReady()
        id = "jNQXAC9IVRw"
        val second = youTubeReady()
        // The new id is loaded at start time 0.0 through a javascript: URL.
        assertEquals("javascript:loadVideo('jNQXAC9IVRw',0.0)", shadowOf(second).lastLoadedUrl)
        // The page for the first id was destroyed when the id changed.
        assertTrue(shadowOf(first).wasDestroyCalled())

        bridge(second).sendError("150")
        compose.waitForIdle()
        // Two seconds on the Compose clock let the automatic retry run, which brings up a new
        // page.
        compose.mainClock.advanceTimeBy(2_000)
        val third = youTubeReady()
        // No loading text is left once the retry's page is ready.
        assertFalse(shown("Загрузка YouTube..."))

        bridge(third).sendError("150")
        compose.waitForIdle()
        // The one retry is used up, so the button is there; pressing it hides it and loads the
        // same id again.
        compose.onNodeWithText("Попробовать снова").performClick()
        assertFalse(shown("Попробовать снова"))
        assertEquals("javascript:loadVideo('jNQXAC9IVRw',0.0)", shadowOf(youTubeReady()).lastLoadedUrl)
    }
}
