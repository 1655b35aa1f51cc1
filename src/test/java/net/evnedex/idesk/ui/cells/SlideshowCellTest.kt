/*
 * Drives a slideshow cell end to end against a stub content server. The test puts three media
 * files on the server, assigns a one-cell slideshow board to a new device, and builds the player's
 * content manager, media cache and playback reporter by hand in constructor order. It waits until
 * the content is ready with every slide pointing at a local file, then composes the cell. Finally
 * it reads the playback batches the server received to check three things: every slide is
 * reported, a content change with new media ids is reported under the new ids, and a hidden cell
 * is credited no more seconds.
 */
package net.evnedex.idesk.ui.cells

import android.content.Context
import android.util.Base64
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import net.evnedex.idesk.data.mediaCache.MediaCacheManager
import net.evnedex.idesk.data.player.DeviceTokenStore
import net.evnedex.idesk.di.getKtorHttpClient
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.domain.repository.TimezonesRepository
import net.evnedex.idesk.player.AndroidTimeSource
import net.evnedex.idesk.player.ContentManager
import net.evnedex.idesk.player.ContentState
import net.evnedex.idesk.player.LocalPlaybackReporter
import net.evnedex.idesk.player.LocalPlayerErrors
import net.evnedex.idesk.player.OtaUpdater
import net.evnedex.idesk.player.PlaybackReporter
import net.evnedex.idesk.player.PlayerController
import net.evnedex.idesk.player.PrefsServerTimeZoneStore
import net.evnedex.idesk.player.ScreenTimeZoneProvider
import net.evnedex.idesk.player.TrustedClock
import net.evnedex.idesk.player.journal.EventJournal
import net.evnedex.idesk.ui.await
import net.evnedex.stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land")
class SlideshowCellTest {
    @get:Rule val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, and
     * stop() shuts it down.
     */
    private val server = StubServer.start()

    @After fun stop() {
        server.stop()
        // System properties are JVM-wide, so the host is cleared here to keep it from reaching
        // later tests in the same run.
        System.clearProperty("idesk.host")
    }

    /**
     * Flattens the items arrays of all media-batch reports into one list of objects. The waits
     * below call it again and again, relying on it to see batches that arrived since the last
     * call.
     */
    private fun batchItems() = server.reports("playback/media-batch")
        .flatMap { it.body.jsonObject.getValue("items").jsonArray }.map { it.jsonObject }

    /** Impressions per media id in the playback batches the server got so far. */
    private fun impressions(): Map<Long, Int> =
        batchItems().groupBy({ it.getValue("media_id").jsonPrimitive.long }, { it.getValue("impressions").jsonPrimitive.int })
            .mapValues { it.value.sum() }

    /**
     * Total seconds over all batch items; read twice at the end, 2.5 s apart, to show that hiding
     * stops the count.
     */
    private fun secondsReported() = batchItems().sumOf { it.getValue("seconds").jsonPrimitive.int }

    @Test
    fun slideshowCyclesCachedImagesAndVideoAndReportsWhatItShows() {
        // Set before the HTTP client and the content manager below are built.
        System.setProperty("idesk.host", server.baseUrl)
        // The same decoded image bytes back both image slides; flag 0 is Base64.DEFAULT.
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)
        File(server.mediaDir, "a.png").writeBytes(png)
        // 2048 bytes counting up, with toByte wrapping past 127; the test asserts on reports and
        // cache paths, not on decoded frames.
        File(server.mediaDir, "b.mp4").writeBytes(ByteArray(2048) { it.toByte() })
        File(server.mediaDir, "c.png").writeBytes(png)
        val token = server.createDevice("Холл")
        // One playlist item, 1000 ms long, with media_path under /media/ on the server; the three
        // slides use ids 11, 12 and 13.
        val item = { id: Int, type: String, path: String -> """{"id": $id, "duration": 1000, "type": "$type", "media_path": "/media/$path"}""" }
        // One default block on all seven days whose board holds the single slideshow cell; the
        // second object turns playback reporting on with a one-second flush interval, which keeps
        // the real-time waits below short.
        server.assignContent(
            server.deviceId(token),
            Json.parseToJsonElement(
                """{"id": 1, "name": "Вещание", "blocks": [{"days": [1, 2, 3, 4, 5, 6, 7], "is_default": true, "board":
                   {"id": 7, "name": "Холл", "layout": "horizontal", "schema": "1",
                    "created_at": "2025-07-02T10:00:00Z", "updated_at": "2025-07-02T10:00:00Z",
                    "cells": [{"id": 30, "board_id": 7, "cell_type": "slideshow",
                               "playlist": [${item(11, "image", "a.png")}, ${item(12, "video", "b.mp4")}, ${item(13, "image", "c.png")}]}]}}]}""",
            ).jsonObject,
            Json.parseToJsonElement("""{"playback_reporting_enabled": true, "playback_flush_interval_sec": 1}""").jsonObject,
        )
        // Stored before any player part is built, as the paired device's token.
        DeviceTokenStore.save(context, token)

        // The player's parts as the app's graph joins them.
        val clock = TrustedClock(AndroidTimeSource())
        val http = getKtorHttpClient(context, clock)
        val timezones = TimezonesInteractor(TimezonesRepository(context), clock, ScreenTimeZoneProvider(PrefsServerTimeZoneStore(context)))
        val orientation = OrientationHolder(context)
        val controller = PlayerController(context, http, clock, timezones, orientation, OtaUpdater(context, clock), EventJournal(context, http))
        // Each object takes the ones built before it, so the constructor arguments fix the order
        // of these lines.
        val content = ContentManager(context, http, MediaCacheManager(context, clock), controller, orientation)
        val reporter = PlaybackReporter(context, http, content, controller, clock)
        // The callback is empty; readiness is watched through content.state instead.
        content.refresh { }
        compose.waitUntil(10_000) { content.state.value is ContentState.Ready }
        // single() fails the test unless the broadcast came back with exactly one block.
        val board = (content.state.value as ContentState.Ready).broadcast.blocks.single().board
        // The cast fails if the cell was mapped to any other entity type.
        val slideshow = board.cells.single() as SlideshowCellEntity
        assertTrue(slideshow.playlist.all { it.media.startsWith("file:") }) // played from the media cache
        reporter.start()

        // Both are snapshot state, so assigning them later recomposes the same cell with a new
        // visibility or a new board.
        var visible by mutableStateOf(true)
        var shown by mutableStateOf(board)
        compose.setContent {
            // The cell gets the reporter and an error sink through composition locals; this sink
            // ignores every error.
            CompositionLocalProvider(LocalPlaybackReporter provides reporter, LocalPlayerErrors provides { }) {
                shown.ShowCell(visible)
            }
        }
        // Every slide, the video included, comes on screen in turn, and each showing is reported.
        // Slides change on the Compose clock, moved here 100 ms a step (up to 60 s), while batches go
        // out every real second, so the wait doesn't hang on how fast the machine runs frames.
        await(30, step = { compose.mainClock.advanceTimeBy(100) }) {
            (impressions().keys == setOf(11L, 12L, 13L) && impressions().getValue(11L) >= 2).takeIf { it }
        }

        // New content gives the slides new media ids. The slide on screen keeps its place (the
        // Compose clock stays short of a slide's time) and is reported under its new id.
        shown = board.copy(cells = listOf(slideshow.copy(playlist = slideshow.playlist.map { it.copy(mediaId = it.mediaId?.plus(10)) })))
        // Lets the recomposition with the new board settle before the wait on reports.
        compose.waitForIdle()
        // The step is empty, so the Compose clock does not move and the same slide stays on screen
        // while real-time batches carry its new id (11 becomes 21, for example, and any id above
        // 20 is a new one).
        await(10, step = {}) { impressions().keys.any { it > 20 }.takeIf { it } }

        // Hides the cell through isVisible while keeping it in composition.
        visible = false
        compose.waitForIdle()
        Thread.sleep(2_500) // the batch that closes the last slide goes out
        // First reading, taken after the closing batch; the reading 2.5 s later must equal it.
        val afterHiding = secondsReported()
        Thread.sleep(2_500)
        assertEquals(afterHiding, secondsReported()) // a hidden slot is credited no more time
    }
}
