/*
 * Plays a network video stream in Compose. It builds an ExoPlayer suited to the source kind and
 * keeps a black overlay over it until playback first reaches READY. The player is created inside
 * remember keyed on the source and prepared immediately, and a DisposableEffect releases it when
 * it leaves composition. Each playback error bumps a retry counter, and a LaunchedEffect watches
 * that counter to re-prepare the player after retryDelayMs. A READY state resets the counter.
 * Visibility switches play and pause, and for UDP sources it also holds a Wi-Fi multicast lock.
 */
package net.evnedex.uikit.media3

import android.content.Context
import android.net.wifi.WifiManager

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.UdpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory

import kotlinx.coroutines.delay

import net.evnedex.core.memoryProfile

import timber.log.Timber

private const val MULTICAST_LOCK_TAG = "idesk_udp_stream"

@Composable
fun StreamVideoPlayer(
    modifier: Modifier = Modifier,
    source: StreamSource,
    isVisible: Boolean
) {
    val context = LocalContext.current
    // A new source builds a new player, and the DisposableEffect keyed on player removes its
    // listener from the old one and releases it.
    val player = remember(source) { createStreamPlayer(context, source) }
    // Drives the overlay: true after a READY state, false again after any playback error.
    var isReady by remember { mutableStateOf(false) }
    // Counts errors since the last READY; 0 means no reconnect is pending.
    var retryAttempt by remember { mutableIntStateOf(0) }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        isReady = true
                        // Resetting here means the next failure after a good connection waits only
                        // 5 seconds again.
                        retryAttempt = 0
                    }
                    Player.STATE_ENDED -> {
                        // Repeat mode is off, so a stream that ends lands here and is restarted
                        // from its default position instead of stopping.
                        player.seekToDefaultPosition()
                        player.playWhenReady = true
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Timber.w(error, "Ошибка воспроизведения потока: %s", source)
                isReady = false
                // The reconnect LaunchedEffect is keyed on this counter, so each increment starts
                // a new delayed attempt.
                retryAttempt += 1
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }

    // Keyed on player as well, so a freshly built player picks up the current visibility.
    LaunchedEffect(player, isVisible) {
        if (isVisible) {
            player.playWhenReady = true
            player.play()
        } else {
            player.playWhenReady = false
            player.pause()
        }
    }

    // Reconnect with a growing delay after each playback error while visible
    LaunchedEffect(retryAttempt, isVisible) {
        // Hiding the view cancels a pending delay. Showing it again with a nonzero counter
        // restarts the full wait, for example 30 s after the third error.
        if (retryAttempt > 0 && isVisible) {
            delay(retryDelayMs(retryAttempt))
            Timber.d("Повторное подключение к потоку, попытка %d", retryAttempt)
            // An error leaves the player idle, and prepare reloads the media item set when the
            // player was built.
            player.prepare()
            player.playWhenReady = true
        }
    }

    // If the source stops being UDP, the effect leaves composition and its onDispose releases the
    // lock.
    if (source is StreamSource.Udp) {
        MulticastLockEffect(isVisible)
    }

    Box(
        modifier = modifier.background(Color.Black)
    ) {
        ExoPlayerSurface(
            modifier = Modifier.fillMaxSize(),
            player = player
        )

        if (!isReady) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                // The spinner shows only before the first error; while retries are pending the
                // overlay stays plain black.
                if (retryAttempt == 0) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

/**
 * Static black panel with a gray warning icon, a white title and a smaller gray reason, centred on
 * the screen.
 */
@Composable
fun UnsupportedStreamView(
    modifier: Modifier = Modifier,
    title: String = "Формат ссылки не поддерживается",
    reason: String
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = Color.Gray
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(title, color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(4.dp))
            Text(reason, color = Color.Gray, fontSize = 12.sp, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Selects the media source factory by source kind, forcing RTSP to carry RTP over TCP. Buffering
 * is sized from the device memory profile.
 */
private fun createStreamPlayer(context: Context, source: StreamSource): ExoPlayer {
    val builder = when (source) {
        is StreamSource.Udp -> ExoPlayer.Builder(context)
            .setMediaSourceFactory(udpMediaSourceFactory())
        is StreamSource.Rtsp -> ExoPlayer.Builder(context)
            .setMediaSourceFactory(RtspMediaSource.Factory().setForceUseRtpTcp(true))
        else -> ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context))
    }

    return builder
        .setRenderersFactory(createExtensionRenderersFactory(context))
        .setLoadControl(createBufferLoadControl(context.memoryProfile()))
        .build()
        .apply {
            // Keeps the end of a stream from looping silently, so it reaches the STATE_ENDED
            // branch of the listener.
            repeatMode = Player.REPEAT_MODE_OFF
            setMediaItem(
                MediaItem.Builder()
                    .setUri(streamUri(source))
                    .apply {
                        // HLS and DASH get an explicit MIME type, so DefaultMediaSourceFactory
                        // picks the adaptive source whatever the URI looks like.
                        when (source) {
                            is StreamSource.Hls -> setMimeType(MimeTypes.APPLICATION_M3U8)
                            is StreamSource.Dash -> setMimeType(MimeTypes.APPLICATION_MPD)
                            else -> Unit
                        }
                    }
                    .build()
            )
            // Loading starts at creation, before visibility sets playWhenReady.
            prepare()
        }
}

private fun udpMediaSourceFactory(): ProgressiveMediaSource.Factory {
    // These flags let the TS extractor treat non-IDR keyframes as sync points and find H.264
    // access units without delimiter NAL units.
    val extractorsFactory = DefaultExtractorsFactory()
        .setTsExtractorFlags(
            DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES or
                DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS
        )
    // The lambda gives each load its own UdpDataSource.
    return ProgressiveMediaSource.Factory({ UdpDataSource() }, extractorsFactory)
}

/**
 * Any other StreamSource subtype throws IllegalStateException, which propagates out of
 * createStreamPlayer during remember.
 */
private fun streamUri(source: StreamSource): String = when (source) {
    is StreamSource.Hls -> source.uri
    is StreamSource.Dash -> source.uri
    is StreamSource.Rtsp -> source.uri
    is StreamSource.Udp -> source.uri
    is StreamSource.Progressive -> source.uri
    else -> error("StreamVideoPlayer не воспроизводит $source")
}

@Composable
private fun MulticastLockEffect(isVisible: Boolean) {
    val context = LocalContext.current
    // The lock is created once per composition, from the application context.
    val lock = remember {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.createMulticastLock(MULTICAST_LOCK_TAG).apply {
            // With reference counting, each acquire must be balanced by exactly one release.
            setReferenceCounted(true)
        }
    }

    // Keyed on visibility, so going invisible disposes the effect and releases the lock. The
    // isHeld check skips release when the effect started while invisible and never acquired it.
    DisposableEffect(isVisible) {
        if (isVisible) {
            lock.acquire()
        }
        onDispose {
            if (lock.isHeld) {
                lock.release()
            }
        }
    }
}

/**
 * Attempt 1 (or anything at or below 1) waits 5 s, attempt 2 waits 10 s, attempt 3 waits 30 s, and
 * every later attempt is capped at 60 s.
 */
fun retryDelayMs(attempt: Int): Long = when {
    attempt <= 1 -> 5_000L
    attempt == 2 -> 10_000L
    attempt == 3 -> 30_000L
    else -> 60_000L
}
