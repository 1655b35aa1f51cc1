/*
 * Checks that OrientationHolder saves the device's own orientation, restores it in a new instance,
 * and lets a rotation sent by the server override it. Saving is asynchronous, so the test waits on
 * the orientation flow, or polls new instances, until the write is visible.
 */
package net.evnedex.idesk.domain.model

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A bare Application: the data layer needs only a Context, not the player started.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrientationHolderTest {

    @Test
    fun ownOrientationPersistsAndTheServerRotationWins() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val holder = OrientationHolder(context)

        holder.setOrientation(ScreenOrientation.Ninety)
        // Waits up to 5 s for the flow to emit the new value before a second holder reads storage.
        withTimeout(5_000) { holder.orientation.first { it == ScreenOrientation.Ninety } }
        // After a restart the saved choice comes back.
        assertEquals(ScreenOrientation.Ninety, OrientationHolder(context).currentOrientation)

        // 180 degrees from the server maps to OneHundredEighty and marks the holder as
        // server-controlled.
        holder.setServerRotation(180)
        assertTrue(holder.isServerControlled())
        assertEquals(ScreenOrientation.OneHundredEighty, holder.currentOrientation)
        holder.setOrientation(ScreenOrientation.TwoHundredSeventy)
        // The own choice is still saved, and fresh holders see it after polling every 20 ms. This
        // holder keeps showing the server's rotation.
        withTimeout(5_000) { while (OrientationHolder(context).currentOrientation != ScreenOrientation.TwoHundredSeventy) delay(20) }
        assertEquals(ScreenOrientation.OneHundredEighty, holder.currentOrientation)
    }
}
