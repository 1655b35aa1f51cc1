/*
 * Embeds a YouTube video in Compose through the android-youtube-player library's
 * YouTubePlayerView, and swaps in an error screen after repeated failures. The player listener's
 * callbacks write Compose state flags in YoutubeVideoPlayer. Those flags choose what shows: the
 * player, a black loading overlay on top of it, or YoutubeFallbackView. A failure sets hasError,
 * an effect then waits and bumps retryCount, and because the AndroidView is keyed on the ID and
 * retryCount, each bump discards the old view and builds a fresh one. Top-level helpers detect
 * YouTube links, pull an 11-character video ID out of several URL shapes, check an ID's characters
 * and map YoutubeQuality constants to and from lowercase names.
 */
package net.evnedex.uikit.media3

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlinx.coroutines.delay
import timber.log.Timber

@Composable
fun YoutubeVideoPlayer(
    modifier: Modifier = Modifier,
    youtubeVideoId: String,
    autoRetry: Boolean = true,
    maxRetries: Int = 2,
) {
    // Drives the overlay: the 1.5 s timer, onReady after loadVideo and the PLAYING state clear it,
    // while BUFFERING or a retry set it again.
    var isLoading by remember { mutableStateOf(true) }
    // Set only from the listener (onError or a throwing loadVideo); together with retryCount it
    // decides between the player and the fallback, and each change restarts the auto-retry effect.
    var hasError by remember { mutableStateOf(false) }
    // Counts retries; only a tap on the fallback's retry button sets it back to 0.
    var retryCount by remember { mutableIntStateOf(0) }
    // Keeps the last IFrame-style code for the fallback's message; retries do not reset it.
    var errorCode by remember { mutableIntStateOf(0) }
    // Holds the duration in seconds reported by onVideoDuration.
    var videoDuration by remember { mutableFloatStateOf(0f) }

    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by rememberUpdatedState(lifecycleOwner)
    // Used by openInYouTubeApp to start the viewing activity.
    val context = LocalContext.current

    // Функция для открытия видео в приложении YouTube
    fun openInYouTubeApp() {
        try {
            // The vnd.youtube: scheme resolves to an installed YouTube app; with no handler,
            // startActivity throws ActivityNotFoundException and the catch opens the watch URL
            // instead.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$youtubeVideoId"))
            // NEW_TASK lets startActivity run when LocalContext is not an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("force_fullscreen", true) // Для открытия в полноэкранном режиме
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Если приложение YouTube не установлено, открываем в браузере
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=${youtubeVideoId}")
            )
            context.startActivity(intent)
        }
    }

    // Функция для повторной попытки загрузки
    val retryPlayer = remember(maxRetries) {
        {
            // With maxRetries = 2 this lets retryCount go 0 to 1 and 1 to 2; at 2 it only logs,
            // leaving hasError true so the fallback branch renders.
            if (retryCount < maxRetries) {
                // The new retryCount changes the key around AndroidView, so the old view is
                // released and a new one is built; clearing hasError takes the player branch again
                // and setting isLoading shows the overlay over it.
                retryCount++
                hasError = false
                isLoading = true
                Timber.d("Retrying YouTube player, attempt: $retryCount")
            } else {
                Timber.w("Max retries reached, showing fallback")
            }
        }
    }

    // Таймер для скрытия индикатора загрузки
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the player enters composition, not per retry;
        // after 1.5 s the overlay goes away even if the player never reports ready.
        delay(1500)
        isLoading = false
    }

    // Автоматический ретрай при ошибке
    LaunchedEffect(hasError) {
        // Trace with defaults: the first error waits 2 s and lifts retryCount to 1, the second
        // lifts it to 2, and the third fails this check, so the fallback renders because
        // retryCount >= maxRetries.
        if (hasError && autoRetry && retryCount < maxRetries) {
            // If hasError changes during this delay, Compose cancels the effect and restarts it
            // with the new value, so a player that recovered in the meantime is not retried.
            delay(2000)
            retryPlayer()
        }
    }

    // Children draw in order, so the loading overlay declared after the player sits on top of it.
    Box(
        modifier = modifier, contentAlignment = Alignment.TopStart
    ) {
        // Основной плеер или fallback
        if (hasError && retryCount >= maxRetries) {
            // With the default maxRetries of 2, the tap's reset plus retryPlayer's increment
            // leaves retryCount at 1, which gives one fresh attempt and one automatic retry before
            // the fallback returns.
            YoutubeFallbackView(
                videoId = youtubeVideoId,
                errorCode = errorCode,
                // A tap starts a new round of retries; retryPlayer alone refuses once they are
                // used up.
                onRetry = { retryCount = 0; retryPlayer() },
            )
        } else key(youtubeVideoId, retryCount) {
            // YouTube Player View. A new ID or a retry builds a new view, whose listener loads that
            // ID once ready; onRelease releases the view left behind.
            AndroidView(
                factory = { ctx ->
                    val youTubeView = YouTubePlayerView(ctx)

                    // Отключаем автоматическую инициализацию для ручной настройки
                    youTubeView.enableAutomaticInitialization = false

                    // Настройки плеера
                    val iFramePlayerOptions =
                        IFramePlayerOptions.Builder().controls(1) // Показываем контролы YouTube
                            .rel(0)
                            .origin("https://www.youtube-nocookie.com")
                            .build()

                    youTubeView.initialize(object : AbstractYouTubePlayerListener() {
                        // Runs once the IFrame player is ready, which is the earliest point at
                        // which a video can be loaded into this view.
                        override fun onReady(youTubePlayer: YouTubePlayer) {
                            super.onReady(youTubePlayer)
                            Timber.d("YouTubePlayer: onReady for $youtubeVideoId")

                            // Настраиваем циклическое воспроизведение
                            youTubePlayer.setLoop(true)

                            // Загружаем видео
                            try {
                                // Starts playback at 0 s; the flags are cleared as soon as the
                                // call returns, before onStateChange reports PLAYING.
                                youTubePlayer.loadVideo(youtubeVideoId, 0f)
                                isLoading = false
                                hasError = false
                            } catch (e: Exception) {
                                // A throw here is recorded as code 100, so the fallback shows its
                                // video-not-found message.
                                Timber.e(e, "Failed to load video")
                                hasError = true
                                errorCode = 100
                            }
                        }

                        override fun onError(
                            youTubePlayer: YouTubePlayer,
                            error: PlayerConstants.PlayerError,
                        ) {
                            super.onError(youTubePlayer, error)
                            // The logged ordinal is the enum position, not the IFrame code mapped
                            // below.
                            Timber.e("YouTubePlayer Error: $error (Code: ${error.ordinal})")
                            hasError = true
                            // The fallback view reads the IFrame API's numeric error codes.
                            errorCode = when (error) {
                                // Any error not listed maps to 0, which the fallback shows as its
                                // generic playback-error text.
                                PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST -> 2
                                PlayerConstants.PlayerError.HTML_5_PLAYER -> 5
                                PlayerConstants.PlayerError.VIDEO_NOT_FOUND -> 100
                                PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER -> 150
                                else -> 0
                            }
                            // Специфические ошибки YouTube
                            when (error) {
                                PlayerConstants.PlayerError.VIDEO_NOT_FOUND -> {
                                    Timber.w("Video not found: $youtubeVideoId")
                                }

                                PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER -> {
                                    Timber.w("Video not playable in embedded player")
                                }

                                else -> {
                                    Timber.w("youtube video player error")
                                }
                            }
                        }

                        override fun onStateChange(
                            youTubePlayer: YouTubePlayer,
                            state: PlayerConstants.PlayerState,
                        ) {
                            Timber.d("YouTubePlayer: onStateChange = $state")

                            when (state) {
                                // PLAYING is the confirmation that clears both flags, including
                                // after a buffering stall.
                                PlayerConstants.PlayerState.PLAYING -> {
                                    isLoading = false
                                    hasError = false
                                    Timber.d("Video started playing")
                                }

                                PlayerConstants.PlayerState.PAUSED -> {
                                    Timber.d("Video paused")
                                }

                                PlayerConstants.PlayerState.ENDED -> {
                                    // Автоматически перезапускаем видео
                                    youTubePlayer.seekTo(0f)
                                    Timber.d("Video ended, looping")
                                }

                                // Buffering mid-playback brings the black overlay back until
                                // PLAYING clears it; the check skips a write when the overlay is
                                // already on.
                                PlayerConstants.PlayerState.BUFFERING -> {
                                    if (!isLoading) {
                                        isLoading = true
                                    }
                                }

                                else -> Timber.d("unknown state")
                            }

                            if (state == PlayerConstants.PlayerState.ENDED) {
                                youTubePlayer.seekTo(0f)
                            }
                        }

                        override fun onVideoDuration(
                            youTubePlayer: YouTubePlayer,
                            duration: Float,
                        ) {
                            super.onVideoDuration(youTubePlayer, duration)
                            Timber.d("YouTubePlayer: Video duration = ${duration}s")
                            // Stored in Compose state, so writing it from this callback is picked
                            // up like the other flags.
                            videoDuration = duration
                        }

                        override fun onApiChange(youTubePlayer: YouTubePlayer) {
                            Timber.d("YouTubePlayer: API changed")
                        }

                        override fun onPlaybackQualityChange(
                            youTubePlayer: YouTubePlayer,
                            playbackQuality: PlayerConstants.PlaybackQuality,
                        ) {
                            Timber.d("YouTubePlayer: Quality changed to $playbackQuality")
                        }
                    }, iFramePlayerOptions)

                    youTubeView
                }, modifier = Modifier.fillMaxSize(),
                onRelease = { it.release() }
            )
        }

        // Индикатор загрузки
        if (isLoading && !hasError) {
            // Covers the whole player area in black while loading; it is skipped once hasError is
            // set so the fallback is not hidden.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black), contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = Color.Red)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Загрузка YouTube...", color = Color.White, fontSize = 14.sp
                    )
                }
            }
        }
    }
}

@Composable
fun YoutubeFallbackView(
    videoId: String,
    errorCode: Int,
    onRetry: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black), contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = "Error",
                modifier = Modifier.size(64.dp),
                tint = Color.Red
            )
            Spacer(modifier = Modifier.height(16.dp))

            // Разные сообщения для разных типов ошибок
            val message = when (errorCode) {
                // errorCode is the IFrame API code set by the player listener, or 100 from a
                // failed loadVideo call.
                2 -> "Нет сети"
                // Code 5 from HTML_5_PLAYER and code 0 fall through to the generic playback-error
                // text.
                100 -> "Видео не найдено"
                101, 150 -> "Владелец запретил встраивание"
                else -> "Ошибка воспроизведения"
            }

            Text(
                text = message,
                color = Color.White,
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))

            // onRetry comes from YoutubeVideoPlayer, which resets retryCount and then retries.
            TextButton(
                onClick = onRetry, content = { Text("Попробовать снова") })

            Spacer(modifier = Modifier.height(4.dp))

            // Дополнительная информация для отладки
            Text(
                text = "ID: $videoId | Код ошибки: $errorCode",
                color = Color.DarkGray,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Расширения для YoutubeQuality
 */
private fun YoutubeQuality.youtubeQuality(): String {
    // Produces the constant's name in lowercase, so a constant named X becomes "x".
    return this.name.lowercase()
}

private fun String.toYoutubeQuality(): YoutubeQuality? {
    // Compares both sides in lowercase, so matching ignores case; a name with no matching constant
    // gives null.
    return YoutubeQuality.entries.firstOrNull { it.name.lowercase() == this.lowercase() }
}

/**
 * Получаем максимальное качество из строки "hd720,large,medium,small"
 */
private fun String.getHighestQuality(): YoutubeQuality {
    // Splits on commas, drops names that match no constant, and picks the smallest ordinal, so the
    // constant declared first in YoutubeQuality wins; getOrNull turns that ordinal back into the
    // constant.
    return YoutubeQuality.entries.getOrNull(split(',').mapNotNull { str -> str.toYoutubeQuality() }
        .minOf { qual -> qual.ordinal }) ?: YoutubeQuality.AUTO
}

/**
 * Вспомогательные функции
 */
fun isYoutubeLink(link: String): Boolean {
    // Plain substring checks anywhere in the string, so youtube.com inside a query or as part of
    // another host name also returns true.
    return link.contains("youtube.com") || link.contains("youtu.be") || link.contains("youtube.com/watch") || link.contains(
        "youtube.com/embed"
    ) || link.contains("youtube.com/live") || link.contains("youtube.com/shorts")
}

/**
 * Получаем ID видео из различных форматов ссылок
 */
fun getYoutubeVideoId(link: String): String? {
    return try {
        when {
            // A when takes the first test that matches, so a wrong-length result in a branch
            // returns null without trying the later branches.
            link.contains("youtu.be/") -> {
                // https://youtu.be/VIDEO_ID
                link.substringAfter("youtu.be/").substringBefore("?").substringBefore("&")
                    .substringBefore("/").takeIf { it.isNotBlank() && it.length == 11 }
            }

            link.contains("v=") -> {
                // https://www.youtube.com/watch?v=VIDEO_ID
                link.substringAfter("v=").substringBefore("&").substringBefore("#")
                    .substringBefore("?").takeIf { it.isNotBlank() && it.length == 11 }
            }

            // Trace: ".../embed/abcdefghijk?start=5" gives "abcdefghijk?start=5", cut at "?" to
            // the 11-character ID.
            link.contains("/embed/") -> {
                link.substringAfter("/embed/").substringBefore("?").substringBefore("/")
                    .takeIf { it.isNotBlank() && it.length == 11 }
            }

            // This branch accepts 11 or more characters, while the other branches require exactly
            // 11.
            link.contains("/live/") -> {
                link.substringAfter("/live/").substringBefore("?").substringBefore("/")
                    .takeIf { it.isNotBlank() && it.length >= 11 }
            }

            link.contains("/shorts/") -> {
                link.substringAfter("/shorts/").substringBefore("?").substringBefore("/")
                    .takeIf { it.isNotBlank() && it.length == 11 }
            }

            else -> null
        }
    } catch (e: Exception) {
        // Logs the whole link and returns null, the same result as an unrecognised format.
        Timber.e(e, "Failed to extract YouTube ID from: $link")
        null
    }
}

/**
 * Проверка валидности ID YouTube видео
 */
fun isValidYoutubeVideoId(id: String?): Boolean {
    // Null and wrong lengths return before the regex runs; the regex then has to match the whole
    // string, so a single character outside its set gives false.
    if (id == null || id.length != 11) return false
    // YouTube ID содержит только буквы, цифры, дефис и подчеркивание
    val regex = "[A-Za-z0-9_-]{11}".toRegex()
    return regex.matches(id)
}
