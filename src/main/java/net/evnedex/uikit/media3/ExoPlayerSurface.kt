package net.evnedex.uikit.media3

import android.view.TextureView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer

/**
 * Draws the video of [player]. A TextureView, unlike a SurfaceView, follows Compose's alpha and
 * layering, so a slide kept almost transparent under another one stays hidden.
 */
@Composable
fun ExoPlayerSurface(
    modifier: Modifier = Modifier,
    player: ExoPlayer,
) {
    // One view per player: another player gets a fresh view, and the old one is let go.
    key(player) {
        AndroidView(
            factory = { context -> TextureView(context).also(player::setVideoTextureView) },
            modifier = modifier,
            onRelease = { view -> player.clearVideoTextureView(view) },
        )
    }
}
