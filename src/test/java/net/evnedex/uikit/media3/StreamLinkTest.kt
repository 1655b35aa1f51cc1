/*
 * Checks how StreamLink.parse turns a link into a StreamSource: by the service's host, by the
 * scheme, or by the path's extension, with anything else giving Unsupported.
 */
package net.evnedex.uikit.media3

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StreamLinkTest {
    @Test
    fun linksAreClassifiedByServiceSchemeAndPath() {
        // Surrounding spaces are trimmed and only the v parameter is kept as the video id; t is
        // dropped.
        assertEquals(StreamSource.YouTube("dQw4w9WgXcQ"), StreamLink.parse(" https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=1 "))
        // A video page link becomes an embed link that keeps its query.
        assertEquals(StreamSource.RuTube("https://rutube.ru/play/embed/abc123?p=tok"), StreamLink.parse("https://rutube.ru/video/abc123/?p=tok"))
        // In video-22_456 the part before the underscore becomes oid=-22 and the part after
        // becomes id=456.
        assertEquals(
            StreamSource.VkVideo("https://vkvideo.ru/video_ext.php?oid=-22&id=456&hd=2&autoplay=1"),
            StreamLink.parse("https://vk.com/video-22_456"),
        )
        assertEquals(StreamSource.Hls("https://cdn.example/live/index.m3u8?x=1"), StreamLink.parse("https://cdn.example/live/index.m3u8?x=1"))
        assertEquals(StreamSource.Dash("https://cdn.example/v/manifest.mpd"), StreamLink.parse("https://cdn.example/v/manifest.mpd"))
        // The scheme matches regardless of case, and the link is kept exactly as given.
        assertEquals(StreamSource.Rtsp("RTSP://cam.local:554/stream"), StreamLink.parse("RTSP://cam.local:554/stream"))
        // The @ before the host is dropped; host and port are split out and also rebuilt into the
        // URL.
        assertEquals(StreamSource.Udp("239.1.1.1", 1234, "udp://239.1.1.1:1234"), StreamLink.parse("udp://@239.1.1.1:1234"))
        assertEquals(StreamSource.Progressive("https://media.example/clip.mp4"), StreamLink.parse("https://media.example/clip.mp4"))

        // Empty text, an unknown scheme, UDP without a port and a short YouTube link all give
        // Unsupported.
        for (link in listOf("", "ftp://media.example/clip.mp4", "udp://239.1.1.1", "https://youtu.be/short")) {
            assertTrue(link, StreamLink.parse(link) is StreamSource.Unsupported)
        }
    }
}
