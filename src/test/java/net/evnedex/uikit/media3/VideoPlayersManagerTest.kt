/*
 * Checks, with two local files, that VideoPlayersManager hands out one shared player, moves it to
 * another file unless its current file is kept, and pauses it on request.
 */
package net.evnedex.uikit.media3

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoPlayersManagerTest {
    @Test
    fun theOnePlayerMovesToTheNextFileUnlessItsFileIsKept() {
        val manager = VideoPlayersManager(ApplicationProvider.getApplicationContext(), listOf("file:///a.mp4", "file:///b.mp4"))
        // With these two local files, prefetching is off.
        assertFalse(manager.canPrefetch)

        val player = manager.acquire("file:///a.mp4")!!
        player.play()
        // The only player still holds a.mp4, which keep protects, so there is none to give.
        assertNull(manager.acquire("file:///b.mp4", keep = "file:///a.mp4"))

        // Without keep, the same player is moved to b.mp4.
        assertSame(player, manager.acquire("file:///b.mp4"))
        assertEquals("file:///b.mp4", player.currentMediaItem?.localConfiguration?.uri.toString())
        // null excludes no file, so every player is paused.
        manager.pauseAllExcept(null)
        assertFalse(player.playWhenReady)
        // Frees the player at the end of the test.
        manager.releaseAll()
    }
}
