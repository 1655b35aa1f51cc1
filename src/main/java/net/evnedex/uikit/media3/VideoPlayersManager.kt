package net.evnedex.uikit.media3

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import net.evnedex.core.MemoryProfile
import net.evnedex.core.memoryProfile

/**
 * Плееры для обычных видеофайлов клетки: пул из [MemoryProfile.videoPlayerPoolSize] ExoPlayer'ов
 * (не больше, чем разных [urls]). Плеер назначается url'у, при нехватке переназначается наименее
 * недавно использованный (см. [PlayerPool]). Вызывать из главного потока.
 */
class VideoPlayersManager(context: Context, urls: List<String>) {
    private val pool: PlayerPool<ExoPlayer>

    /** Имя видеодекодера, выбранного каждым плеером для текущего файла. */
    private val decoders = mutableMapOf<ExoPlayer, String>()

    init {
        val profile = context.memoryProfile()
        val size = minOf(profile.videoPlayerPoolSize, urls.distinct().size)
        pool = PlayerPool(List(size) { createPlayer(context, profile) })
    }

    /** Можно ли готовить следующее видео, пока играет текущее: для этого нужен второй плеер. */
    val canPrefetch: Boolean
        get() = pool.players.size > 1

    /**
     * Плеер для [url], готовящий этот файл; null, если свободного плеера нет. Плеер url'а [keep]
     * не переназначается.
     */
    fun acquire(url: String, keep: String? = null): ExoPlayer? {
        val (player, reassigned) = pool.acquire(url, keep) ?: return null
        if (reassigned) {
            decoders.remove(player)
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
        }
        return player
    }

    /** Ставит на паузу все плееры, кроме назначенного [url]; null — все. */
    fun pauseAllExcept(url: String?) {
        pool.players.filter { pool.urlOf(it) != url }.forEach { it.pause() }
    }

    /** Видеодекодер плеера [url]; null, если плеера нет или декодер ещё не выбран. */
    fun videoDecoder(url: String): String? = pool.playerOf(url)?.let { decoders[it] }

    fun releaseAll() {
        pool.players.forEach { it.release() }
        pool.clear()
        decoders.clear()
    }

    private fun createPlayer(context: Context, profile: MemoryProfile): ExoPlayer =
        ExoPlayer.Builder(context)
            .setRenderersFactory(createExtensionRenderersFactory(context))
            .setLoadControl(createBufferLoadControl(profile))
            .build()
            .apply {
                // A file plays in a loop for as long as its slide or cell is on screen.
                repeatMode = Player.REPEAT_MODE_ONE
                val player = this
                addAnalyticsListener(object : AnalyticsListener {
                    override fun onVideoDecoderInitialized(
                        eventTime: AnalyticsListener.EventTime,
                        decoderName: String,
                        initializedTimestampMs: Long,
                        initializationDurationMs: Long,
                    ) {
                        decoders[player] = decoderName
                    }
                })
            }
}
