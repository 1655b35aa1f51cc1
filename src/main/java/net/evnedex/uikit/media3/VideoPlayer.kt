package net.evnedex.uikit.media3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import timber.log.Timber

/**
 * Видеофайл [videoUrl] на плеере из [sharedManager]. [onReady] вызывается, когда показан первый
 * кадр, [onError] — при ошибке воспроизведения. [keep] — url, чей плеер нельзя забирать
 * (видео на экране, пока это готовится под ним).
 */
@Composable
fun VideoPlayer(
    modifier: Modifier = Modifier,
    videoUrl: String,
    isVisible: Boolean,
    sharedManager: VideoPlayersManager,
    onReady: () -> Unit = {},
    keep: String? = null,
    onError: (String) -> Unit = {},
) {
    // Asked again when keep changes: a player held for the kept url may be free now.
    val player = remember(sharedManager, videoUrl, keep) { sharedManager.acquire(videoUrl, keep) }
    val currentOnReady by rememberUpdatedState(onReady)
    val currentOnError by rememberUpdatedState(onError)

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() {
                currentOnReady()
            }

            override fun onPlayerError(error: PlaybackException) {
                Timber.w(error, "Ошибка воспроизведения видео: %s", videoUrl)
                currentOnError("${error.errorCodeName}: ${error.message}")
            }
        }
        player?.addListener(listener)
        onDispose {
            player?.removeListener(listener)
            // The pooled player outlives this view; it must not go on playing off screen.
            player?.pause()
        }
    }

    LaunchedEffect(player, isVisible) {
        if (player == null) return@LaunchedEffect
        // A player left idle by an error is prepared again when its video is shown again.
        if (isVisible && player.playbackState == Player.STATE_IDLE) player.prepare()
        player.playWhenReady = isVisible
    }

    Box(modifier = modifier.background(Color.Black)) {
        if (player != null) {
            ExoPlayerSurface(
                modifier = Modifier.fillMaxSize(),
                player = player,
            )
        }
    }
}
