/*
 * Tests the player's notice composables under Robolectric on a landscape screen. Each test sets
 * the notice's content, asserts which texts show, and clicks its buttons. Every click is checked
 * against the intent it started, read from the host activity's Robolectric shadow. Most tests keep
 * their inputs in mutableStateOf variables read inside setContent. Assigning those variables
 * recomposes the notice in place, so a single composition can be taken through several states in
 * turn.
 */
package net.evnedex.idesk.ui

import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import net.evnedex.idesk.MainActivity
import net.evnedex.idesk.player.AutostartState
import net.evnedex.idesk.player.HomeStatus
import net.evnedex.idesk.player.OtaState
import net.evnedex.uikit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land")
class NoticesTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * nextStartedActivity takes the oldest intent off the shadow's queue of started activities.
     * Call it once per click, in click order; a second call returns the intent that came after the
     * first.
     */
    private fun nextStarted(): Intent = shadowOf(compose.activity).nextStartedActivity

    @Test
    fun homeNoticeShowsPerStatusAndAsksForHomeAndAutostart() {
        // The player is not the home app here, so the request goes on to the home chooser.
        shadowOf(compose.activity.packageManager).apply {
            removeActivity(ComponentName(compose.activity, MainActivity::class.java))
            removeActivity(ComponentName(compose.activity, "net.evnedex.idesk.HomeChooserAlias"))
        }
        var status by mutableStateOf(HomeStatus.NotChosen)
        var autostart by mutableStateOf(AutostartState.None)
        // status and autostart are read inside the content lambda. Reassigning them later
        // recomposes this same notice without another setContent.
        compose.setContent { HomeScreenNotice(status, rememberHomeRequest(), autostart, rememberOverlayRequest()) }

        compose.onNodeWithText(text(R.string.home_notice_not_chosen)).assertExists()
        // The asserts after each click read the intents in the order the buttons were clicked:
        // home chooser first, overlay settings second.
        compose.onNodeWithText(text(R.string.home_make_default)).performClick()
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME))
        // With autostart at None, the home notice also offers the autostart button. That button
        // opens the overlay-permission settings, not a home intent.
        compose.onNodeWithText(text(R.string.autostart_allow)).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().action)

        status = HomeStatus.Other
        autostart = AutostartState.Boot
        // Moving to Other with autostart at Boot changes the home text and removes the
        // autostart-none text in the same recomposition.
        compose.onNodeWithText(text(R.string.home_notice_other)).assertExists()
        compose.onNodeWithText(text(R.string.autostart_notice_none)).assertDoesNotExist()

        // Once the player itself is the home app, the make-default button is no longer offered.
        status = HomeStatus.Player
        compose.onNodeWithText(text(R.string.home_make_default)).assertDoesNotExist()
    }

    @Test
    fun autostartNoticeShowsWhileNothingStartsAtBootForAMinute() {
        var state by mutableStateOf(AutostartState.Boot)
        compose.setContent { AutostartNotice(state, rememberOverlayRequest(), rememberHomeRequest()) }
        // Boot means something already starts at boot, so nothing is shown.
        compose.onNodeWithText(text(R.string.autostart_notice_none)).assertDoesNotExist()

        state = AutostartState.None
        compose.onNodeWithText(text(R.string.autostart_allow)).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().action)

        // The state stays None, yet the notice must be gone once the compose main clock passes
        // AUTOSTART_NOTICE_MS. The +1 puts the clock just beyond that limit.
        compose.mainClock.advanceTimeBy(AUTOSTART_NOTICE_MS + 1)
        compose.onNodeWithText(text(R.string.autostart_notice_none)).assertDoesNotExist()
    }

    @Test
    fun otaNoticeShowsEachStateAndAsksForTheInstallPermission() {
        // The explicit OtaState type argument lets the later assignments of the other subclasses
        // compile. Without it the state would be inferred as NeedsPermission only.
        var state by mutableStateOf<OtaState>(OtaState.NeedsPermission("2.1.1"))
        compose.setContent { OtaNotice(state) }

        compose.onNodeWithText(text(R.string.ota_permission, "2.1.1")).assertExists()
        compose.onNodeWithText(text(R.string.ota_permission_button)).performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().action)

        state = OtaState.Countdown("2.1.1", 7)
        compose.onNodeWithText(text(R.string.ota_countdown, "2.1.1", 7)).assertExists()
        state = OtaState.Installing("2.1.1")
        compose.onNodeWithText(text(R.string.ota_installing, "2.1.1")).assertExists()
        state = OtaState.Idle
        // Idle shows no OTA text. A substring search for the version finds no node left from the
        // earlier states.
        compose.onNodeWithText("2.1.1", substring = true).assertDoesNotExist()
    }

    @Test
    fun supportBannerShowsUntilTheSupportWindowEnds() {
        // The banner's end is measured on elapsedRealtime, 10 000 ms after now. The test expects
        // that advancing the compose main clock by 10 001 ms moves past it and hides the banner.
        compose.setContent { SupportBanner(until = SystemClock.elapsedRealtime() + 10_000) }
        compose.onNodeWithText(text(R.string.support_banner)).assertExists()

        compose.mainClock.advanceTimeBy(10_001)
        compose.onNodeWithText(text(R.string.support_banner)).assertDoesNotExist()
    }
}
