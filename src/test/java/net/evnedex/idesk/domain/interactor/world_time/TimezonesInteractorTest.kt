/*
 * Checks that the time zone chosen on the device is saved and read back by new TimezonesInteractor
 * instances, and that a zone from a heartbeat takes over as the effective zone. interactor()
 * builds a fresh instance on each call, so reads come from stored state rather than from one
 * object's memory.
 */
package net.evnedex.idesk.domain.interactor.world_time

import android.app.Application
import android.content.Context
import android.icu.util.TimeZone
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.evnedex.idesk.data.player.HeartbeatResponse
import net.evnedex.idesk.domain.repository.TimezonesRepository
import net.evnedex.idesk.player.AndroidTimeSource
import net.evnedex.idesk.player.PrefsServerTimeZoneStore
import net.evnedex.idesk.player.ScreenTimeZoneProvider
import net.evnedex.idesk.player.TrustedClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A bare Application: the data layer needs only a Context, not the player started.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimezonesInteractorTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun interactor() = TimezonesInteractor(
        TimezonesRepository(context),
        TrustedClock(AndroidTimeSource()),
        ScreenTimeZoneProvider(PrefsServerTimeZoneStore(context)),
    )

    @Test
    fun chosenTimeZonePersistsUntilTheServerSetsOneOrItIsCleared() = runBlocking {
        // join waits for the asynchronous write; without it a new instance could still read the
        // old value.
        TimezonesRepository(context).selectTimezone(TimeZone.getTimeZone("Asia/Yekaterinburg")).join()

        // A fresh instance reads the saved choice back.
        assertEquals("Asia/Yekaterinburg", interactor().getSelectedTimezone()?.id)
        assertEquals("Asia/Yekaterinburg", interactor().getEffectiveTimezoneId())

        val serverSet = interactor()
        // A heartbeat carrying a zone sets the server zone, which outranks the saved choice in
        // getEffectiveTimezoneId. A fresh instance sees it too.
        serverSet.onServerTimeZone(HeartbeatResponse(timezone = "Europe/Moscow", utcOffsetSec = 10_800))
        assertEquals("Europe/Moscow", serverSet.getServerTimezoneId())
        assertEquals("Europe/Moscow", interactor().getEffectiveTimezoneId())

        // Passing null clears the saved choice.
        TimezonesRepository(context).selectTimezone(null).join()
        assertNull(interactor().getSelectedTimezone())
    }
}
