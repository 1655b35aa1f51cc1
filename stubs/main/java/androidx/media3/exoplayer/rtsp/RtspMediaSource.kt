// Stand-in for androidx.media3:media3-exoplayer-rtsp, which no package registry serves: only what
// StreamVideoPlayer calls; its sources fail with "RTSP can't be played in this build".
package androidx.media3.exoplayer.rtsp

import androidx.media3.common.C
import androidx.media3.exoplayer.UnavailableMediaSourceFactory

class RtspMediaSource private constructor() {

    class Factory : UnavailableMediaSourceFactory("RTSP", "media3-exoplayer-rtsp", C.CONTENT_TYPE_RTSP) {
        /** Kept for the callers; there is no RTP transport here to set. */
        fun setForceUseRtpTcp(forceUseRtpTcp: Boolean): Factory = this
    }
}
