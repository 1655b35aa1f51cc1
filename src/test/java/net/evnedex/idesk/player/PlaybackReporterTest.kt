/*
 * Checks playback reporting against the rule's server with a device clock moved by hand.
 * pairedPlayer pairs a player whose content settings turn reporting on with a 1 s flush, and
 * loadSettings waits until those settings arrive. Each test then drives the reporter's board,
 * slide, pause and hide calls. The reports the server recorded are read back as JSON and checked
 * for seconds and impressions per media and per hour, including after a stretch when the server
 * refused them.
 */
package net.evnedex.idesk.player

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.evnedex.idesk.StandIn
import net.evnedex.idesk.eventually
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackReporterTest {
    @get:Rule val standIn = StandIn()

    @Test
    fun playbackIsReportedPerHourBucketOnceTheSettingsEnableIt() {
        val server = standIn.server
        val (player, time) = pairedPlayer("2025-03-01T17:59:50Z")
        val reporter = player.playback

        // Off until the content settings say otherwise.
        reporter.boardShown(2, listOf(21))
        player.loadSettings()
        reporter.start()

        reporter.boardShown(3, listOf(11))
        // Slide 100 starts at 17:59:50, ten seconds before the hour turns, so its time splits
        // across two hourly buckets: 10 s with the impression in the 17:00 bucket, and 40 s with
        // none in the 18:00 bucket once 101 replaces it at 18:00:40.
        reporter.slideShown(3, 11, 100)
        time.system += 50_000 // 18:00:40
        reporter.slideShown(3, 11, 101)
        time.system += 20_000 // 18:01:00
        // Slide 101 ran from 18:00:40 to 18:01:00, which gives its 20 s and one impression in the
        // 18:00 bucket.
        reporter.slotHidden(3, 11)

        val expected = mapOf(
            "100 2025-03-01 17:00:00" to (10 to 1),
            "100 2025-03-01 18:00:00" to (40 to 0),
            "101 2025-03-01 18:00:00" to (20 to 1),
        )
        // The block yields null until the summed (seconds, impressions) per media and bucket equal
        // expected, so partial flushes seen along the way do not fail the test.
        val reported = eventually {
            // Flushes may split a bucket across batches; together they add up.
            server.reports("playback/media-batch")
                .flatMap { it.body.jsonObject.getValue("items").jsonArray }
                .map { it.jsonObject }
                .groupBy { "${it.text("media_id")} ${it.text("bucket_started_at")}" }
                .mapValues { (_, items) -> items.sumOf { it.text("seconds").toInt() } to items.sumOf { it.text("impressions").toInt() } }
                .takeIf { it == expected }
        }
        assertEquals(expected, reported)
        // single() fails if the start was reported more than once.
        val start = server.reports("playback/start").single().body.jsonObject
        assertEquals("3", start.text("board_id"))
    }

    @Test
    fun slidesCountAgainWhenThePlayerComesBackAndUnsentBatchesAreKept() {
        val server = standIn.server
        val (player, time) = pairedPlayer("2025-03-01T10:00:00Z")
        player.loadSettings()

        // The server refuses while the slide is on screen and for the flushes after it.
        server.setAccountBlocked(true)
        val reporter = player.playback
        reporter.start()
        reporter.slideShown(3, 11, 100)
        time.system += 10_000
        // The player leaves the screen for 20 s (not counted), then the same slide shows again.
        reporter.paused()
        time.system += 20_000
        reporter.resumed()
        time.system += 5_000
        reporter.slotHidden(3, 11)
        // With a 1 s flush interval, 2.5 s of sleep lets flushes run and be refused while the
        // account is blocked; the items they held must still go out after unblocking.
        Thread.sleep(2_500)
        server.setAccountBlocked(false)

        val item = eventually { server.reports("playback/media-batch").singleOrNull() }
            .body.jsonObject.getValue("items").jsonArray.single().jsonObject
        // 15 s is the 10 s before the pause plus the 5 s after resume, with the 20 s away left
        // out; the showing again on resume is the second impression.
        assertEquals(listOf("100", "15", "2"), listOf("media_id", "seconds", "impressions").map { item.text(it) })
    }

    /** A paired player, its clock at [at]; the server's content settings turn reporting on with a 1 s flush. */
    private fun pairedPlayer(at: String): Pair<TestPlayer, FakeTimeSource> {
        val server = standIn.server
        val token = server.createDevice()
        server.assignContent(server.deviceId(token), null, Json.parseToJsonElement(
            """{"playback_reporting_enabled": true, "playback_flush_interval_sec": 1}""",
        ).jsonObject)
        // Only the wall clock is set from at; elapsed keeps FakeTimeSource's default.
        val time = FakeTimeSource(system = Instant.parse(at).toEpochMilli())
        val player = TestPlayer(ApplicationProvider.getApplicationContext<Context>(), time)
        player.controller.onPaired(token)
        return player to time
    }

    /** Fetches the content settings, which turn reporting on. */
    private fun TestPlayer.loadSettings() {
        content.refresh {}
        // Waits until the refreshed settings flag reporting on.
        eventually { content.settings.value.takeIf { it.playbackReportingEnabled } }
    }

    /**
     * Throws if the key is missing or not a primitive, so an absent field fails the test instead
     * of comparing as null.
     */
    private fun kotlinx.serialization.json.JsonObject.text(key: String) = getValue(key).jsonPrimitive.content
}
