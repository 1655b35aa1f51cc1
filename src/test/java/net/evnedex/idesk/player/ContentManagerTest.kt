/*
 * Runs the content manager and controller of a TestPlayer against the StandIn server and checks
 * what ends up in ContentState. The first test assigns a broadcast with two media files and screen
 * settings, and watches download progress. It then restarts with the server stopped to check that
 * the content and its cached media come back from disk. The second test assigns no broadcast, then
 * unpairs and checks that nothing is restored.
 */
package net.evnedex.idesk.player

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.URI
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import net.evnedex.idesk.StandIn
import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.eventually
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentManagerTest {
    @get:Rule val standIn = StandIn()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun contentIsAppliedWithItsMediaCachedAndRestoredAfterARestart() {
        val server = standIn.server
        // Two 400,000-byte files with different contents, so each must be fetched in full.
        File(server.mediaDir, "a.jpg").writeBytes(ByteArray(400_000) { it.toByte() })
        File(server.mediaDir, "b.jpg").writeBytes(ByteArray(400_000) { (it / 7).toByte() })
        val token = server.createDevice()
        // The settings carry a screen rotation of 90, which is checked below against the
        // orientation holder.
        server.assignContent(server.deviceId(token), broadcast(), settings("""{"screen_rotation": 90}"""))
        val player = TestPlayer(context)
        // Synchronized because the collector adds to the list from the coroutine while the test
        // reads it afterwards.
        val progress = Collections.synchronizedList(mutableListOf<ContentDownload>())
        // Unconfined runs the launched collector at once, so it is subscribed before
        // content.start() and misses no early progress.
        val watcher = CoroutineScope(Dispatchers.Unconfined).apply {
            launch { player.content.download.collect { it?.let(progress::add) } }
        }
        player.content.start()
        player.controller.onPaired(token)
        player.controller.start()

        val ready = eventually { player.content.state.value as? ContentState.Ready }
        // Stopping the watcher here freezes the progress list checked below.
        watcher.cancel()
        val media = ready.slides()
        assertEquals(2, media.size)
        // The slide media are file URIs of the cached copies, each with the full byte count.
        media.forEach { assertEquals(400_000L, File(URI(it)).length()) }
        assertEquals(90f, player.orientation.orientation.value.degrees)
        // The manager records the applied version just after it shows the content.
        assertEquals(ready.version, eventually { player.controller.appliedContentVersion })
        // While the first of two files loads, the bar stays within its half.
        assertTrue(progress.any { it.doneFiles == 0 })
        assertTrue(progress.filter { it.doneFiles == 0 }.all { it.fraction <= 0.5f })

        // A restart with the server gone shows the saved content from the cache.
        server.stop()
        // A new TestPlayer on the same context is never paired, so anything it shows comes from
        // local storage.
        val restarted = TestPlayer(context)
        restarted.content.start()
        val restored = eventually { restarted.content.state.value as? ContentState.Ready }
        assertEquals(ready.version, restored.version)
        assertEquals(media, restored.slides())
    }

    @Test
    fun nullBroadcastIsNotAssignedAndUnpairingForgetsTheContent() {
        val server = standIn.server
        val token = server.createDevice()
        server.assignContent(server.deviceId(token), null)
        val player = TestPlayer(context)
        player.content.start()
        player.controller.onPaired(token)
        player.controller.start()
        // A null broadcast gives NotAssigned, not Empty.
        eventually { player.content.state.value.takeIf { it == ContentState.NotAssigned } }

        // Unpairing returns the state to Empty.
        player.controller.unpair()
        eventually { player.content.state.value.takeIf { it == ContentState.Empty } }
        val restarted = TestPlayer(context)
        restarted.content.start()
        // A fixed wait: the state must still be Empty afterwards, since unpairing left nothing to
        // restore.
        Thread.sleep(300)
        assertEquals(ContentState.Empty, restarted.content.state.value)
    }

    /**
     * Collects the media of every slideshow item across all blocks, in order.
     */
    private fun ContentState.Ready.slides() = broadcast.blocks
        .flatMap { it.board.cells }
        .filterIsInstance<SlideshowCellEntity>()
        .flatMap { it.playlist.map { item -> item.media } }

    private fun settings(json: String) = Json.parseToJsonElement(json).jsonObject

    /**
     * One default block for all seven days, with a single slideshow of the two files written
     * above.
     */
    private fun broadcast(): JsonObject = Json.parseToJsonElement(
        """
        {"id": 7, "name": "Холл", "blocks": [{"days": [1, 2, 3, 4, 5, 6, 7], "is_default": true, "board":
          {"id": 3, "name": "Главная", "layout": "horizontal", "schema": "1",
           "created_at": "2025-07-02T10:00:00Z", "updated_at": "2025-07-02T10:00:00Z",
           "cells": [{"cell_type": "slideshow", "id": 11, "board_id": 3, "playlist": [
             {"duration": 5000, "type": "image", "media_path": "/media/a.jpg", "id": 100},
             {"duration": 5000, "type": "image", "media_path": "/media/b.jpg", "id": 101}]}]}}]}
        """,
    ).jsonObject
}
