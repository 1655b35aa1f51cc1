package net.evnedex.idesk.ui.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import kotlinx.coroutines.flow.first
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.data.model.cells.MediaType
import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.domain.model.cells.SlideshowPlaylistItemEntity
import net.evnedex.idesk.player.LocalPlayerErrors
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.uikit.media3.VideoPlayer
import net.evnedex.uikit.media3.VideoPlayersManager
import timber.log.Timber

/** How long to wait for a slide's first frame before reporting it. */
const val READY_TIMEOUT_MS = 2000L

/** Shortest time a slide stays on screen. */
const val MIN_SLIDE_DURATION_MS = 1_000L

@Composable
fun SlideshowCell(
    modifier: Modifier = Modifier,
    value: SlideshowCellEntity,
    orientation: LayoutOrientation,
    screenOrientation: ScreenOrientation,
    /**
     * false keeps the current slide on screen but pauses playback on it and reports the slot as
     * hidden.
     */
    isVisible: Boolean = true,
) {
    val playlist = value.playlist
    val context = LocalContext.current

    // Players for the video slides; recreated when the playlist changes.
    val playerManager = remember(playlist) {
        // Only video slides get players. Image and unknown slides are left out.
        VideoPlayersManager(
            context,
            playlist
                .filter { it.type == MediaType.Video }
                .map { it.media }
        )
    }
    // Release the players when the manager leaves the composition or is replaced.
    DisposableEffect(playerManager) {
        onDispose { playerManager.releaseAll() }
    }
    // Index of the slide on screen.
    var currentIndex by remember { mutableIntStateOf(0) }
    // Slide composed under the current one so it can get ready before its turn.
    var preparingIndex by remember { mutableStateOf<Int?>(null) }
    // Alpha of the black curtain; opaque at start and while slides are switched.
    val coverAlpha = remember { androidx.compose.animation.core.Animatable(1f) }
    // Slides that reported they are ready to be shown.
    val readySlides = remember { mutableStateMapOf<Int, Boolean>() }

    // The running loop keeps this state, so its error calls reach the latest handler without the
    // loop restarting.
    val onSlideError = androidx.compose.runtime.rememberUpdatedState(LocalPlayerErrors.current)

    fun slideError(index: Int, message: String) {
        onSlideError.value?.invoke("slideshow ${value.id}, media ${playlist.getOrNull(index)?.mediaId}: $message")
    }

    // For a video slide the error also names the decoder in use.
    fun slideTimeout(index: Int, message: String) {
        val reason = playlist.getOrNull(index)
            ?.takeIf { it.type == MediaType.Video }
            ?.let { "$message, decoder: ${playerManager.videoDecoder(it.media) ?: "none"}" }
            ?: message
        slideError(index, reason)
    }

    // Report which slide is shown, or that the slot is hidden.
    val playbackReporter = net.evnedex.idesk.player.LocalPlaybackReporter.current
    // This runs again on every slide switch, playlist change and visibility change, so the reporter
    // always matches the slide on screen.
    androidx.compose.runtime.LaunchedEffect(playlist, currentIndex, isVisible, playbackReporter) {
        val mediaId = playlist.getOrNull(currentIndex)?.mediaId
        if (isVisible && mediaId != null) {
            playbackReporter?.slideShown(value.boardId, value.id, mediaId)
        } else {
            // Not visible or no slide to show.
            playbackReporter?.slotHidden(value.boardId, value.id)
        }
    }
    // This runs when the cell leaves the composition or its id or reporter changes.
    DisposableEffect(value.id, playbackReporter) {
        onDispose { playbackReporter?.slotHidden(value.boardId, value.id) }
    }

    androidx.compose.runtime.LaunchedEffect(playlist) {
        // Cover the slides while the playlist (re)starts.
        coverAlpha.animateTo(1f, androidx.compose.animation.core.tween(durationMillis = FADE_MS, easing = androidx.compose.animation.core.LinearEasing))
        if (playlist.isEmpty()) {
            Timber.d("SlideshowCell | playlist is empty")
            // With no slides the curtain stays opaque and the cycle never starts.
            preparingIndex = null
            return@LaunchedEffect
        }
        // Clamp the index in case the playlist got shorter.
        if (currentIndex >= playlist.size) currentIndex = 0
        // Lift the curtain once the first slide is ready, or after the timeout.
        awaitReady(readySlides, currentIndex) { slideTimeout(currentIndex, it) }
        // This is taken before the fade-in, which counts toward the slide's duration.
        var shownAt = android.os.SystemClock.elapsedRealtime()
        coverAlpha.animateTo(0f, androidx.compose.animation.core.tween(durationMillis = FADE_MS, easing = androidx.compose.animation.core.LinearEasing))
        // Slides play in order and wrap around, so the playlist cycles.
        while (true) {
            // Compose the next slide under the current one so it gets ready in time.
            preparingIndex = slideToPrepare(playlist, currentIndex, playerManager.canPrefetch)

            // Keep the slide for its duration, counting the fade-in already spent and the
            // fade-out still to come.
            val heldMs = android.os.SystemClock.elapsedRealtime() - shownAt
            val displayMs = slideDurationMs(playlist[currentIndex].duration)
            // Time is counted from before the fade-in, so the fade-in is part of the slide's time.
            // For example, with a duration of 5000 and a fade-in that took 150 ms, the wait is
            // 5000 - 150 - 150 = 4700 ms. The 150 ms fade-out then brings the total to 5000 ms. A
            // slide whose ready wait ran long waits 0 here instead of a negative value.
            kotlinx.coroutines.delay((displayMs - FADE_MS - heldMs).coerceAtLeast(0L))

            val next = nextSlideIndex(currentIndex, playlist.size)
            if (next == currentIndex) {
                // A single slide: no switch, just start its time again.
                kotlinx.coroutines.delay(FADE_MS.toLong())
                shownAt = android.os.SystemClock.elapsedRealtime()
                continue
            }

            // Switch slides behind the curtain.
            coverAlpha.animateTo(1f, androidx.compose.animation.core.tween(durationMillis = FADE_MS, easing = androidx.compose.animation.core.LinearEasing))
            // A video that leaves the screen has to report ready again next time.
            if (playlist[currentIndex].type == MediaType.Video) readySlides.remove(currentIndex)
            // Nothing else is prepared while the next slide gets ready. The loop top picks the
            // following slide once this one is on screen.
            preparingIndex = null
            currentIndex = next
            // This returns after the timeout even without a ready report, and the slide is then
            // shown as it is.
            awaitReady(readySlides, next) { slideTimeout(next, it) }
            shownAt = android.os.SystemClock.elapsedRealtime()
            coverAlpha.animateTo(0f, androidx.compose.animation.core.tween(durationMillis = FADE_MS, easing = androidx.compose.animation.core.LinearEasing))
        }
    }

    Box(
        modifier = modifier.fillMaxSize()
    ) {
        // The current slide and the one being prepared are composed together; only the current
        // one is visible.
        listOfNotNull(
            if (currentIndex < playlist.size) currentIndex else null,
            preparingIndex
        ).distinct().forEach { index ->
            key(playerManager, index) {
                val item = playlist[index]
                // A hidden cell keeps its slide but passes playing = false.
                val isCurrent = isVisible && index == currentIndex

                // The prepared slide gets the media of the slide on screen as keep. The slide on
                // screen gets null.
                SlideLayer(
                    modifier = Modifier
                        .fillMaxSize()
                        // Slides that are not current stay composed but almost transparent.
                        .graphicsLayer { alpha = if (index == currentIndex) 1f else HIDDEN_ALPHA },
                    item = item,
                    playing = isCurrent,
                    keep = playlist.getOrNull(currentIndex)?.media?.takeIf { index != currentIndex },
                    playersManager = playerManager,
                    onReady = { readySlides[index] = true },
                    onError = { slideError(index, it) }
                )

                // This effect is keyed with the slide, so it runs when that index leaves the
                // composition or the manager is replaced. The slide must then report ready again
                // before it can be shown.
                androidx.compose.runtime.DisposableEffect(Unit) {
                    onDispose {
                        readySlides.remove(index)
                    }
                }
            }
        }

        // black curtain over slide swap
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = coverAlpha.value }
                .background(Color.Black)
        )
    }
}

@Composable
private fun SlideLayer(
    modifier: Modifier,
    item: SlideshowPlaylistItemEntity,
    /** Whether the slide plays now or is paused. */
    playing: Boolean,
    /** Media of the slide on screen when this slide is not the one on screen, else null. */
    keep: String?,
    playersManager: VideoPlayersManager,
    onReady: () -> Unit,
    onError: (String) -> Unit,
) {
    when (item.type) {
        MediaType.Image -> {
            // An image is ready once loaded, and also once it failed to load.
            AsyncImage(
                model = item.media,
                contentDescription = null,
                modifier = modifier,
                onSuccess = { onReady() },
                onError = {
                    onError("image: ${it.result.throwable.message}")
                    onReady()
                },
                contentScale = ContentScale.Crop
            )
        }
        MediaType.Video -> {
            VideoPlayer(
                modifier,
                item.media,
                playing,
                playersManager,
                onReady,
                keep,
                onError
            )
        }
        MediaType.Unknown -> {
            // Nothing to show; count the slide as ready.
            LaunchedEffect(Unit) {
                // Otherwise the loop would wait the full ready timeout on this slide.
                onReady()
            }
        }
    }
}

/** Alpha of composed slides that are not on screen (1/255). */
const val HIDDEN_ALPHA = 0.003921569f  // 1/255
const val FADE_MS = 150  // ms

/**
 * Index of the slide to compose under [current] before its turn, or null when there is none.
 * Two video slides in a row are only prepared together when the manager can prefetch and the
 * videos differ.
 */
fun slideToPrepare(playlist: List<SlideshowPlaylistItemEntity>, current: Int, canPrefetch: Boolean): Int? {
    // Fewer than two slides, or an index outside the playlist, leaves nothing to prepare.
    if (playlist.size < 2 || current !in playlist.indices) return null
    val prepare = nextSlideIndex(current, playlist.size)
    val hiddenSlide = playlist[current]
    val preparedSlide = playlist[prepare]
    return prepare.takeUnless {
        // Two video slides in a row are prepared together only when prefetch is possible and their
        // media differ. Otherwise the next video is composed only after the switch.
        preparedSlide.type == MediaType.Video && hiddenSlide.type == MediaType.Video && (!canPrefetch || preparedSlide.media == hiddenSlide.media)
    }
}

/** Slide duration, at least [MIN_SLIDE_DURATION_MS]. */
fun slideDurationMs(duration: Long): Long = duration.coerceAtLeast(MIN_SLIDE_DURATION_MS)

/** Waits up to [READY_TIMEOUT_MS] for slide [index] to be ready; calls [onTimeout] if it isn't. */
private suspend fun awaitReady(readySlides: Map<Int, Boolean>, index: Int, onTimeout: (String) -> Unit) {
    if (
        kotlinx.coroutines.withTimeoutOrNull(READY_TIMEOUT_MS) {
            // The map is snapshot state, so this flow emits on each change and finishes at the
            // first true for this index.
            androidx.compose.runtime.snapshotFlow { readySlides[index] == true }.first { it }
        } == null
    ) onTimeout("no first frame in $READY_TIMEOUT_MS ms")
}

/**
 * Slot AFTER [current], cycling from the last back to the first; [current] when it's the only one.
 * In list order, always one way.
 */
fun nextSlideIndex(current: Int, size: Int): Int =
    if (size <= 0 || current + 1 >= size) 0 else current + 1

@androidx.compose.ui.tooling.preview.Preview
@Composable
private fun SlideshowCell_preview() {
    MaterialTheme {
        // Stand-ins for an image slide and a video slide.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(androidx.compose.ui.graphics.Brush.verticalGradient(listOf(Color(0xFF1A73E8), Color(0xFF0D47A1))))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.2f)
                    .aspectRatio(1.78f)
                    .align(Alignment.CenterStart)
                    .background(androidx.compose.ui.graphics.Brush.verticalGradient(listOf(Color(0xFFE53935), Color(0xFF5E35B1))))
            )
        }
    }
}
