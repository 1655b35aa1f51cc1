// Stand-in shared by the media3 modules that no package registry serves (media3-exoplayer-rtsp,
// media3-exoplayer-hls). It plays nothing: every source it makes fails to prepare with an
// IOException saying that the format can't be played in this build, which reaches the player's
// onPlayerError like any stream error.
package androidx.media3.exoplayer

import androidx.media3.common.MediaItem
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException

open class UnavailableMediaSourceFactory(private val format: String, private val module: String, private val contentType: Int) :
    MediaSource.Factory {

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory = this

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory = this

    override fun getSupportedTypes(): IntArray = intArrayOf(contentType)

    override fun createMediaSource(mediaItem: MediaItem): MediaSource =
        UnavailableMediaSource(mediaItem, "$format не воспроизводится в этой сборке: модуль $module недоступен")
}

private class UnavailableMediaSource(private val mediaItem: MediaItem, private val message: String) : BaseMediaSource() {

    override fun getMediaItem(): MediaItem = mediaItem

    // No timeline is ever published, so the player keeps asking for the source's error below.
    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) = Unit

    override fun maybeThrowSourceInfoRefreshError() {
        throw IOException(message)
    }

    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
        throw IllegalStateException(message)

    override fun releasePeriod(mediaPeriod: MediaPeriod) = Unit

    override fun releaseSourceInternal() = Unit
}
