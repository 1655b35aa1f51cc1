/*
 * Runs the whole app under Robolectric as a paired device, with content assigned on StubServer and
 * a local HttpServer serving the media files. The media host sends half of each file, then blocks
 * until release(path) counts down that path's latch. This lets the tests watch the download
 * splash, its progress and the new-content bar before a file completes. After each test every
 * latch is opened, both servers and the watchdog are stopped, and the host property is cleared.
 */
package net.evnedex.idesk.ui.broadcasts.detail

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import net.evnedex.idesk.ui.await
import net.evnedex.idesk.ui.awaitText
import net.evnedex.idesk.ui.hasText
import net.evnedex.idesk.ui.launchApp
import net.evnedex.idesk.ui.launchPaired
import net.evnedex.idesk.ui.text
import net.evnedex.stubs.server.StubServer
import net.evnedex.uikit.R
import net.evnedex.idesk.IdeskApplication
import net.evnedex.idesk.stopWatchdog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player screen as the app runs it: content from the stand-in server, through the real view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = IdeskApplication::class, qualifiers = "w1920dp-h1080dp-land")
class PlayerScreenTest {
    /**
     * The empty rule owns no activity. The scenarios from launchApp and launchPaired start
     * MainActivity, and the rule queries their compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Short pairing-poll and heartbeat intervals let the app pick up server-side changes well
     * within await's time limit.
     */
    private val server = StubServer.start().apply {
        pairingPollIntervalSec = 2
        heartbeatIntervalSec = 1
    }

    /** Media host that sends the first half of each file, then holds the rest until released. */
    private val gates = ConcurrentHashMap<String, CountDownLatch>()
    /**
     * Port 0 lets the system pick a free loopback port, which broadcast() reads back through
     * media.address.port.
     */
    private val media = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = ByteArray(200_000)
            // The header declares the full 200 000 bytes, but only 100 000 arrive before the gate.
            // The client therefore sees half the file, which shows as 50 %.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use {
                it.write(body, 0, body.size / 2)
                it.flush()
                // getOrPut shares one latch per path between this handler and release(), whichever
                // comes first. A path released before its request passes at once, and the 60 s
                // timeout bounds a gate nobody opens.
                gates.getOrPut(exchange.requestURI.path) { CountDownLatch(1) }.await(60, TimeUnit.SECONDS)
                it.write(body, body.size / 2, body.size / 2)
            }
        }
        start()
    }

    @After fun stop() {
        // Opening every latch lets blocked handler threads finish before the media server stops.
        gates.values.forEach { it.countDown() }
        media.stop(0)
        server.stop()
        stopWatchdog()
        System.clearProperty("idesk.host")
    }

    /**
     * Builds one default block with no weekdays whose one-cell board has time and currency on. The
     * board's slideshow plays a single image from the media host at mediaPath.
     */
    private fun broadcast(mediaPath: String): JsonObject = buildJsonObject {
        put("id", 1); put("name", "Холл")
        putJsonArray("blocks") {
            addJsonObject {
                putJsonArray("days") {}
                put("is_default", true)
                putJsonObject("board") {
                    put("id", 1); put("name", "Холл"); put("layout", "horizontal"); put("schema", "1")
                    putJsonObject("time_service") { put("enabled", true) }
                    putJsonObject("currency_service") {
                        put("enabled", true)
                        putJsonObject("options") { put("from", "USD"); put("to", "RUB") }
                    }
                    put("created_at", "2025-07-02T10:00:00.000000Z"); put("updated_at", "2025-07-02T10:00:00.000000Z")
                    putJsonArray("cells") {
                        addJsonObject {
                            put("id", 1); put("board_id", 1); put("cell_type", "slideshow")
                            putJsonArray("playlist") {
                                addJsonObject {
                                    put("id", 1); put("duration", 5000); put("type", "image")
                                    put("media_path", "http://127.0.0.1:${media.address.port}$mediaPath")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun release(path: String) = gates.getOrPut(path) { CountDownLatch(1) }.countDown()

    @Test
    fun showsTheDownloadSplashThenTheBoardWithItsWidgetsThenTheBarForNewContent() {
        // The rate is set before launch, so the widget's first request already gets 81.25.
        server.setCurrency("USD", "RUB", buildJsonObject { put("currency", 81.25) })
        val (scenario, deviceId) = launchPaired(server)
        scenario.use {
            server.assignContent(deviceId, broadcast("/one.jpg"))
            compose.awaitText(text(R.string.download_splash_title), substring = false)
            // The progress text uses a non-breaking space before the percent sign.
            compose.awaitText("50\u00a0%")

            release("/one.jpg")
            // The board is up, with the currency the view model fetched for it.
            compose.awaitText("USD > RUB: 81.25")
            // After release the download completes, the board is shown and the splash is gone.
            assertFalse(compose.hasText(text(R.string.download_splash_title), substring = false))

            server.assignContent(deviceId, broadcast("/two.jpg"))
            // New content for a device already playing shows the downloading_content bar instead
            // of the splash, while the old board keeps playing.
            compose.awaitText(text(R.string.downloading_content, 1, 1))
            compose.awaitText("USD > RUB: 81.25")
            assertFalse(compose.hasText(text(R.string.download_splash_title), substring = false))
            // Released so the blocked handler thread ends before teardown.
            release("/two.jpg")
        }
    }

    @Test
    fun theSavedBoardPlaysOnWhenTheServerIsAwayAtTheNextStart() {
        server.setCurrency("USD", "RUB", buildJsonObject { put("currency", 81.25) })
        // Released before launch, so the first download completes without waiting.
        release("/one.jpg")
        val (scenario, deviceId) = launchPaired(server)
        scenario.use {
            server.assignContent(deviceId, broadcast("/one.jpg"))
            compose.awaitText("USD > RUB: 81.25")
        }
        server.stop()
        // The relaunch points at the stopped server's address, so every request there is refused.
        launchApp(server.baseUrl).use { again ->
            // The board's widgets ask the server again; the refused request must not end the player.
            val until = System.currentTimeMillis() + 3_000
            // Waits about 3 s of wall time while the main looper keeps stepping, giving the
            // widgets time to make their refused requests.
            await { (System.currentTimeMillis() > until).takeIf { it } }
            // RESUMED shows the activity survived the refused requests.
            assertEquals(Lifecycle.State.RESUMED, again.state)
            // No rate arrived, so no currency label is shown.
            assertFalse(compose.hasText("USD > RUB"))
        }
    }

    @Test
    fun theBoardOnScreenIsReportedAgainWhenThePlayerComesBack() {
        release("/one.jpg")
        // Playback reporting is on, flushed every second, so start and stop reports reach the
        // server quickly.
        val settings = buildJsonObject { put("playback_reporting_enabled", true); put("playback_flush_interval_sec", 1) }
        // The screen is laid out (as Android does for a window on show) while the server is asked.
        val reports = { kind: String -> compose.waitForIdle().let { server.reports(kind) } }
        val (scenario, deviceId) = launchPaired(server)
        scenario.use {
            server.assignContent(deviceId, broadcast("/one.jpg"), settings)
            // await keeps polling until the first playback/start report reaches the server.
            await { reports("playback/start").firstOrNull() }
            // Android settings opened over the player, then closed.
            scenario.moveToState(Lifecycle.State.CREATED)
            await { reports("playback/stop").firstOrNull() }
            // The starts counted before resuming are skipped by drop, so only the report sent
            // after the return is checked.
            val starts = reports("playback/start").size
            scenario.moveToState(Lifecycle.State.RESUMED)
            val start = await { reports("playback/start").drop(starts).firstOrNull() }
            // The board id matches the one broadcast() assigns.
            assertEquals("1", start.body.jsonObject.getValue("board_id").jsonPrimitive.content)
        }
    }

    @Test
    fun showsTheBlockedNoticeWhenTheAccountIsBlocked() {
        val (scenario, _) = launchPaired(server)
        scenario.use {
            // The account is blocked after launch, so the notice must appear in the running
            // player.
            server.setAccountBlocked(true)
            compose.awaitText(text(R.string.account_blocked))
        }
    }
}
