/*
 * Renders a video-link cell by picking a player for the cell's link, with the checks made in a
 * fixed order. YouTube links go to an inline YouTube player, or to a fallback view with a retry
 * button when the ID is invalid or the fallback flag is set. Every other link is parsed once into
 * a stream source. That result picks an embed player, a stream player, an unsupported-link
 * message, or a plain player backed by a player manager that this cell owns. The isVisible flag is
 * passed to the stream and plain players, and for the plain player it also pauses or keeps the
 * manager's players.
 */
package net.evnedex.idesk.ui.cells

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import net.evnedex.idesk.domain.model.cells.VideoLinkCellEntity
import net.evnedex.uikit.media3.EmbedVideoPlayer
import net.evnedex.uikit.media3.StreamLink
import net.evnedex.uikit.media3.StreamSource
import net.evnedex.uikit.media3.StreamVideoPlayer
import net.evnedex.uikit.media3.UnsupportedStreamView
import net.evnedex.uikit.media3.VideoPlayer
import net.evnedex.uikit.media3.VideoPlayersManager
import net.evnedex.uikit.media3.YoutubeFallbackView
import net.evnedex.uikit.media3.YoutubeVideoPlayer
import net.evnedex.uikit.media3.getYoutubeVideoId
import net.evnedex.uikit.media3.isValidYoutubeVideoId
import net.evnedex.uikit.media3.isYoutubeLink

/**
 * Клетка ссылки на видео: потоковые форматы через [StreamVideoPlayer], RuTube и VK через [EmbedVideoPlayer],
 * обычные файлы и direct URL через [VideoPlayer], YouTube — через [YoutubeVideoPlayer].
 */
@Composable
fun VideoLinkCell(
    modifier: Modifier,
    value: VideoLinkCellEntity,
    isVisible: Boolean = true,
) {
    // Read during composition because the remember block that builds the player manager cannot
    // read a composition local itself; only the plain-video branch uses it.
    val context = LocalContext.current

    val linkText = value.link

    // The YouTube checks run again on every recomposition, unlike the stream parse below, which is
    // remembered per link.
    val isYoutubeLink = isYoutubeLink(linkText)

    val videoId = getYoutubeVideoId(linkText)
    val isYoutubeValid = isValidYoutubeVideoId(videoId)

    // Parsed again only when the link text changes; the nested when further down branches on this
    // result.
    val streamSource =
        remember(linkText) {
            StreamLink.parse(linkText)
        }

    // Состояния для контроля ошибок Youtube
    val youtubeError = remember { mutableStateOf(false) }
    // All three flags are remembered without a key, so they survive a change of link in the same
    // cell; fallbackCount is handed to the fallback view as its error code.
    val fallbackCount = remember { mutableIntStateOf(0) }
    val useFallback = remember { mutableStateOf(false) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Order matters: a YouTube link that fails the first branch has an invalid ID or the
        // fallback flag set, and either one satisfies the second branch, so YouTube links never
        // reach the stream branch.
        when {
            // 1) Ссылка на YouTube и валидный ID — используем YoutubeVideoPlayer
            isYoutubeLink && isYoutubeValid && !useFallback.value -> {
                YoutubeVideoPlayer(
                    modifier = Modifier.fillMaxSize(),
                    youtubeVideoId = videoId!!,
                )
            }

            // 2) YouTube, но видео недоступно / ошибка → fallback с повтором
            isYoutubeLink && (useFallback.value || !isYoutubeValid || youtubeError.value) -> {
                // After retry clears both flags, a valid ID sends the next recomposition back to
                // the first branch, while an invalid ID keeps the cell here.
                YoutubeFallbackView(
                    videoId = videoId ?: "unknown",
                    errorCode = fallbackCount.intValue,
                    onRetry = {
                        // Выходим из fallback-режима
                        useFallback.value = false
                        youtubeError.value = false
                    },
                )
            }

            // 3) Потоковые и embed-источники — ключ по ссылке при смене ячейки
            else ->
                key(linkText) {
                    // Inside key(linkText), a new link drops this subtree's remembered state, so
                    // the old link's players leave composition. RuTube and VK share the embed
                    // player, the four stream protocols share the stream player, and any other
                    // parse result falls to the plain player.
                    when (val source = streamSource) {
                        is StreamSource.RuTube -> {
                            EmbedVideoPlayer(
                                modifier = Modifier.fillMaxSize(),
                                embedUrl = source.embedUrl,
                            )
                        }
                        is StreamSource.VkVideo -> {
                            EmbedVideoPlayer(
                                modifier = Modifier.fillMaxSize(),
                                embedUrl = source.embedUrl,
                            )
                        }
                        is StreamSource.Hls,
                        is StreamSource.Dash,
                        is StreamSource.Rtsp,
                        is StreamSource.Udp,
                            -> {
                            StreamVideoPlayer(
                                modifier = Modifier.fillMaxSize(),
                                source = source,
                                isVisible = isVisible,
                            )
                        }
                        is StreamSource.Unsupported -> {
                            UnsupportedStreamView(
                                modifier = Modifier.fillMaxSize(),
                                reason = source.reason,
                            )
                        }
                        else -> {
                            // Единый менеджер плееров для обычного видео в этой клетке
                            val manager =
                                remember(linkText) {
                                    // The manager lists only this cell's URL and is rebuilt for
                                    // each new link.
                                    VideoPlayersManager(context, listOf(linkText))
                                }
                            // Releases every player of the manager when the cell leaves
                            // composition or the manager is replaced.
                            DisposableEffect(manager) {
                                onDispose {
                                    manager.releaseAll()
                                }
                            }
                            // Runs again on each visibility change: when visible, value.link,
                            // which equals linkText, keeps playing; when hidden, null is passed
                            // and every player pauses.
                            LaunchedEffect(isVisible) {
                                // Видимая клетка оставляет играть свой плеер, невидимая ставит все на паузу
                                manager.pauseAllExcept(if (isVisible) value.link else null)
                            }
                            // The player gets the same manager, so the pause and release calls
                            // above act on the manager it is given.
                            VideoPlayer(
                                modifier = Modifier.fillMaxSize(),
                                videoUrl = linkText,
                                isVisible = isVisible,
                                sharedManager = manager,
                            )
                        }
                    }
                }
        }
    }
}
