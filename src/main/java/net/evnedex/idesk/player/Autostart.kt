package net.evnedex.idesk.player

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import timber.log.Timber

/**
 * Autostart tier of the player: HOME when this app is the selected launcher,
 * otherwise a boot launch, which on Android 10+ needs "Display over other
 * apps". [state] reports the tier; [requestOverlay] opens the screen that
 * grants the overlay.
 */
object Autostart {

    fun state(context: Context): AutostartState = autostartState(
        home = HomeScreen.status(context),
        sdkInt = Build.VERSION.SDK_INT,
        canDrawOverlays = Settings.canDrawOverlays(context),
    )

    /**
     * Open the system screen for "Display over other apps", falling back to
     * the app details screen and, if neither opens, to the home screen request.
     */
    fun requestOverlay(activity: Activity) {
        // The package: URI opens the screen for this app rather than a list of all apps.
        val uri = Uri.parse("package:${activity.packageName}")
        val intents = listOf(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri),
        )
        // Tried in order, and the first screen that opens returns; the details screen is tried
        // only if the overlay screen is missing or refused.
        for (intent in intents) {
            try {
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (e: ActivityNotFoundException) {
                Timber.w(e, "No settings screen for ${intent.action}")
            } catch (e: SecurityException) {
                Timber.w(e, "Settings screen refused: ${intent.action}")
            }
        }
        // Reached only when neither settings screen could be opened.
        HomeScreen.request(activity)
    }
}
