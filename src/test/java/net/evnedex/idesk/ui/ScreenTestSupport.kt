package net.evnedex.idesk.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import net.evnedex.idesk.IdeskApplication
import net.evnedex.idesk.MainActivity
import net.evnedex.stubs.server.StubServer
import org.robolectric.Shadows.shadowOf

/** A string of the screens' resources, formatted like the screens format it. */
internal fun text(id: Int, vararg args: Any): String =
    ApplicationProvider.getApplicationContext<android.content.Context>().getString(id, *args)

/**
 * Lets the app run ([step] moves a clock on by 100 ms, by default the main looper's; network threads
 * run in real time) until [block] gives a value; fails after [seconds] × 20 steps.
 */
internal fun <T : Any> await(
    seconds: Int = 30,
    step: () -> Unit = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) },
    block: () -> T?,
): T {
    repeat(seconds * 20) {
        block()?.let { return it }
        step()
        Thread.sleep(50)
    }
    return block() ?: error("condition not met in $seconds s")
}

/** This view and every view under it, depth first. */
internal fun View.withDescendants(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).withDescendants() } } ?: emptyList())

internal fun ComposeTestRule.hasText(text: String, substring: Boolean = true): Boolean =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Waits until [text] shows on screen. */
internal fun ComposeTestRule.awaitText(text: String, substring: Boolean = true, seconds: Int = 30) {
    runCatching { await(seconds) { hasText(text, substring).takeIf { it } } }
    onNodeWithText(text, substring).assertExists()
}

/** Starts the app (MainActivity, as the launcher does) against the server at [host]. */
internal fun launchApp(host: String): ActivityScenario<MainActivity> {
    System.setProperty("idesk.host", host)
    return ActivityScenario.launch(MainActivity::class.java)
}

/**
 * Starts the app on a device the operator has already registered on [server] (the token stored as
 * pairing stores it), so it opens on the player. Returns the scenario and the device id.
 */
internal fun launchPaired(server: StubServer): Pair<ActivityScenario<MainActivity>, Long> {
    System.setProperty("idesk.host", server.baseUrl)
    val token = server.createDevice()
    ApplicationProvider.getApplicationContext<IdeskApplication>().playerController.onPaired(token)
    return launchApp(server.baseUrl) to server.deviceId(token)
}
