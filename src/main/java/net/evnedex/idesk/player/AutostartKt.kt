@file:JvmName("AutostartKt")

package net.evnedex.idesk.player

import android.os.Build

/**
 * Autostart tier, a pure decision so it can be tested:
 *
 * - [AutostartState.Home]: this app is the HOME activity.
 * - [AutostartState.Boot]: Android 9 or lower, or Android 10+ with the
 *   overlay ("Display over other apps") grant.
 * - [AutostartState.None]: Android 10+ without the overlay grant and not HOME.
 */
fun autostartState(home: HomeStatus, sdkInt: Int, canDrawOverlays: Boolean): AutostartState =
    when {
        // Checked first, so the overlay grant is irrelevant once this app is the launcher.
        home == HomeStatus.Player -> AutostartState.Home
        // Below Q no overlay grant is needed, so older versions always get Boot.
        sdkInt >= Build.VERSION_CODES.Q && !canDrawOverlays -> AutostartState.None
        else -> AutostartState.Boot
    }
