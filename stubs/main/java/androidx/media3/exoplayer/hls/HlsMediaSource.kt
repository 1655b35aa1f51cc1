// Stand-in for androidx.media3:media3-exoplayer-hls, which no package registry serves: only what
// DefaultMediaSourceFactory loads for an HLS link (HlsMediaSource.Factory(DataSource.Factory));
// its sources fail with "HLS can't be played in this build".
package androidx.media3.exoplayer.hls

import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.UnavailableMediaSourceFactory

class HlsMediaSource private constructor() {

    class Factory(@Suppress("UNUSED_PARAMETER") dataSourceFactory: DataSource.Factory) :
        UnavailableMediaSourceFactory("HLS", "media3-exoplayer-hls", C.CONTENT_TYPE_HLS)
}
