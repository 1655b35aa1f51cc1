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
 * Opens system settings screens. Each action is a list of Intents: launch the first one
 * the device resolves. `ActivityNotFoundException` catches the firmware gaps; without a
 * resolving Intent the action reports it synchronously.
 */
object SystemSettings {
    const val DATETIME = "datetime"
    const val NETWORK = "network"
    const val INSTALL = "install"
    const val OVERLAY = "overlay"
    const val HOME = "home"

    /** Null on success; an error text otherwise. */
    fun open(context: Context, activity: Activity?, target: String?): String? {
        return when (target) {
            // The Activity is preferred so no new task is started; a plain context gets
            // FLAG_ACTIVITY_NEW_TASK in startFirst.
            DATETIME -> startFirst(activity ?: context, listOf(
                Intent(Settings.ACTION_DATE_SETTINGS),
                Intent(Settings.ACTION_SETTINGS),
            ))
            NETWORK -> startFirst(activity ?: context, listOf(
                Intent(Settings.ACTION_WIRELESS_SETTINGS),
                Intent(Settings.ACTION_SETTINGS),
            ))
            INSTALL -> openInstallPermission(activity ?: context)
            // Activity needed.
            OVERLAY -> if (activity != null) {
                Autostart.requestOverlay(activity)
                null
            } else {
                "Player screen is not available"
            }
            HOME -> if (activity != null) {
                HomeScreen.request(activity)
                null
            } else {
                "Player screen is not available"
            }
            else -> "Unknown settings target: $target"
        }
    }

    /**
     * The per-package page where present, then the security settings, then the root
     * Settings - a menu the user can manage beats a dead end.
     */
    fun openInstallPermission(context: Context): String? {
        val perApp = buildList {
            // ACTION_MANAGE_UNKNOWN_APP_SOURCES exists from API 26; older devices start at the
            // security settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                add(Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}"),
                ))
            }
            add(Intent(Settings.ACTION_SECURITY_SETTINGS))
            add(Intent(Settings.ACTION_SETTINGS))
        }
        return startFirst(context, perApp)
    }

    /**
     * Outside an Activity a plain `startActivity` throws without FLAG_ACTIVITY_NEW_TASK.
     */
    private fun startFirst(context: Context, intents: List<Intent>): String? {
        // List order is preference order; the first Intent that starts wins and the rest are never
        // tried.
        for (intent in intents) {
            try {
                // The flag is set before each attempt because a non-Activity context cannot start
                // an Activity without it.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return null
            } catch (_: ActivityNotFoundException) {
                Timber.w("No settings screen for %s", intent.action)
            } catch (e: SecurityException) {
                // A protected screen is skipped like a missing one.
                Timber.w(e, "Settings screen %s is not allowed", intent.action)
            }
        }
        // Reached only when every Intent failed, or when the list was empty.
        return "No settings screen on this device"
    }
}
