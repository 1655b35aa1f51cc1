/*
 * Checks memoryProfile under Robolectric in two ways: the ActivityManager low-RAM flag alone
 * selects the small budgets, and total memory below LOW_RAM_THRESHOLD_BYTES selects low RAM
 * without the flag.
 */
package net.evnedex.core

import android.app.ActivityManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemoryProfileTest {

    @Test
    fun deviceFlaggedLowRamGetsTheSmallBudgets() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Set on the shadow before memoryProfile() runs, which is when the flag is read.
        shadowOf(am).setIsLowRamDevice(true)

        val profile = context.memoryProfile()

        assertTrue(profile.lowRam)
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        assertEquals(8 * 1024 * 1024, profile.targetBufferBytes)
        assertTrue(profile.allowRgb565)
        assertFalse(profile.imageCrossfade)
    }

    @Test
    fun lessThanThresholdOfRamIsLowRamWithoutTheFlag() {
        // One byte under the threshold is the tightest low case. 2L keeps the product a Long: 2 *
        // 1024^3 = 2,147,483,648 exceeds Int.MAX_VALUE by one, so it would overflow as an Int.
        assertTrue(memoryProfile(isLowRamDevice = false, totalMemBytes = LOW_RAM_THRESHOLD_BYTES - 1).lowRam)
        assertFalse(memoryProfile(isLowRamDevice = false, totalMemBytes = 2L * 1024 * 1024 * 1024).lowRam)
    }
}
