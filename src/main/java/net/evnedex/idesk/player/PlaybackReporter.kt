package net.evnedex.idesk.player

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import dagger.hilt.android.qualifiers.ApplicationContext
import io.ktor.client.HttpClient
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.evnedex.idesk.data.player.FailureKind
import net.evnedex.idesk.data.player.PlayerResult
import net.evnedex.idesk.data.player.playbackMediaBatch
import net.evnedex.idesk.data.player.playbackStart
import net.evnedex.idesk.data.player.playbackStop
import net.evnedex.idesk.domain.model.cells.AirportCellEntity
import net.evnedex.idesk.domain.model.cells.ArtboardCellEntity
import net.evnedex.idesk.domain.model.cells.DirectionCellEntity
import net.evnedex.idesk.domain.model.cells.EventsCellEntity
import net.evnedex.idesk.domain.model.cells.RailwayCellEntity
import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.domain.model.cells.VideoLinkCellEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import timber.log.Timber

/**
 * Reports what the screen shows: the board and its cells on show (playback/start, playback/stop)
 * and, every playback_flush_interval_sec, the media time per hour bucket from
 * [PlaybackAggregator] (playback/media-batch). Reports go out only while the device is paired
 * and the content settings enable playback reporting. Times come from the trusted clock.
 */
@Singleton
class PlaybackReporter @Inject constructor(
    @ApplicationContext context: Context,
    @param:Named("https://api.i-desk.pro") private val httpClient: HttpClient,
    private val contentManager: ContentManager,
    private val playerController: PlayerController,
    private val trustedClock: TrustedClock,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** One call at a time, so the server sees start, stop and batches in the order they happen. */
    private val sender = Dispatchers.IO.limitedParallelism(1)
    private val aggregator = PlaybackAggregator()
    private var started = false

    fun start() {
        if (started) return
        started = true
        scope.launch {
            while (true) {
                // Read on every pass, so a new interval applies from the next cycle.
                delay(contentManager.settings.value.playbackFlushIntervalSec.coerceAtLeast(1) * 1000L)
                withContext(sender) { flush() }
            }
        }
    }

    /** The board on screen and the slide in each of its slots, reported again by [resumed]. */
    private var board: Pair<Long, List<Long>>? = null
    private val slides = HashMap<Pair<Long, Long>, Long>()

    /** Batches whose send failed, sent again (same batch_uuid) on the next flush. */
    private val unsent = ArrayList<PlaybackBatch>()

    /** A board went on screen with these cells. */
    fun boardShown(boardId: Long, cellIds: List<Long>) {
        board = boardId to cellIds
        send { playbackStart(boardId, cellIds) }
    }

    /** The player has nothing on screen any more: every open slide closes now. */
    fun stopped() {
        board = null
        paused()
    }

    /** The player left the screen for a while (activity stopped): as [stopped], until [resumed]. */
    fun paused() {
        aggregator.allHidden(trustedClock.now())
        send { playbackStop() }
    }

    /** The player is back on screen: its board starts again and its slides count again. */
    fun resumed() {
        board?.let { (boardId, cellIds) -> send { playbackStart(boardId, cellIds) } }
        slides.forEach { (slot, mediaId) -> aggregator.slideShown(slot.first, slot.second, mediaId, trustedClock.now()) }
    }

    fun slideShown(boardId: Long, cellId: Long, mediaId: Long) {
        slides[boardId to cellId] = mediaId
        aggregator.slideShown(boardId, cellId, mediaId, trustedClock.now())
    }

    fun slotHidden(boardId: Long, cellId: Long) {
        slides.remove(boardId to cellId)
        aggregator.slotHidden(boardId, cellId, trustedClock.now())
    }

    private fun enabled() = contentManager.settings.value.playbackReportingEnabled &&
        playerController.linkState.value == PlayerLinkState.Paired

    private fun send(call: suspend HttpClient.() -> PlayerResult<Unit>) {
        if (!enabled()) return
        scope.launch(sender) {
            val result = httpClient.call()
            if (result !is PlayerResult.Success) Timber.w("playback: %s", result)
        }
    }

    /**
     * Drains the aggregator; while reporting is off the time is dropped, not saved for later. A
     * batch that fails is kept for the next flush, as the journal keeps its events; one the server
     * rejects (422) is dropped.
     */
    private suspend fun flush() {
        val batches = aggregator.drain(trustedClock.now())
        if (!enabled()) return
        unsent += batches
        val pending = unsent.iterator()
        while (pending.hasNext()) {
            val result = httpClient.playbackMediaBatch(pending.next())
            if (result !is PlayerResult.Success && (result as? PlayerResult.Failure)?.kind != FailureKind.Validation) {
                Timber.w("playback batch: %s", result)
                return
            }
            pending.remove()
        }
    }
}

/**
 * Carries a [PlaybackReporter] into the player composition tree. `null` when
 * none is provided.
 */
val LocalPlaybackReporter = staticCompositionLocalOf<PlaybackReporter?> { null }

/**
 * Carries the surface for non-fatal cell errors down the player composition
 * tree. `null` when none is provided.
 */
val LocalPlayerErrors = staticCompositionLocalOf<((String) -> Unit)?> { null }

/**
 * The stable identity of a cell for display reporting, or null for other cell
 * types: slideshow, artboard, video-link, and airport/railway/direction/event
 * cells qualify.
 */
fun CellEntity.cellIdOrNull(): Long? = when (this) {
    is SlideshowCellEntity -> id
    is ArtboardCellEntity -> id
    is VideoLinkCellEntity -> id
    is AirportCellEntity -> id
    is RailwayCellEntity -> id
    is DirectionCellEntity -> id
    is EventsCellEntity -> id
    else -> null
}
