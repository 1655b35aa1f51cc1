/*
 * Checks whether this app is the device's home app and leads the user toward choosing it. status
 * resolves the default handler of the home intent and classifies it with homeStatus. request tries
 * three steps in order: the home role dialog on Android Q and later, then a home chooser opened
 * while an alias component is briefly enabled, then the home or general settings screen.
 * onRequestResult continues that chain when the role dialog comes back without success, and
 * shouldStartOnBoot turns the status into a boot-start decision.
 */
package net.evnedex.idesk.player

import android.app.Activity
import android.app.role.RoleManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import net.evnedex.idesk.MainActivity
import timber.log.Timber

/**
 * A resolved package with this name is taken to be the system chooser, which means no default home
 * app is set.
 */
private const val RESOLVER_PACKAGE_NAME = "android"

@Suppress("DEPRECATION")
object HomeScreen {
    /**
     * Request code that onRequestResult matches to recognise the role dialog's result.
     */
    private const val REQUEST_ROLE_HOME = 3406

    fun status(context: Context): HomeStatus {
        val resolved = context.packageManager
            .resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo
            ?.packageName
        return homeStatus(resolved, context.packageName)
    }

    fun request(activity: Activity) {
        if (status(activity) == HomeStatus.Player) return
        // Below Android Q, or when the role dialog can't start, control falls to the chooser, and
        // settings open only if the chooser also fails. When the dialog does start, the rest is
        // left to onRequestResult.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !requestRole(activity)) && !showChooser(activity)) {
            openSettings(activity)
        }
    }

    /**
     * Result of the role request, passed on by the activity. A role that was not granted moves on
     * to the chooser and then settings, as request() does when the role dialog can't open.
     */
    fun onRequestResult(activity: Activity, requestCode: Int, resultCode: Int) {
        // Other request codes and a granted role stop here, while a cancelled or refused role
        // continues to the fallbacks.
        if (requestCode != REQUEST_ROLE_HOME || resultCode == Activity.RESULT_OK) return
        if (status(activity) != HomeStatus.Player && !showChooser(activity)) {
            openSettings(activity)
        }
    }

    private fun requestRole(activity: Activity): Boolean {
        val roleManager = activity.getSystemService(RoleManager::class.java)

        // An already held role also returns false, so request() moves on to the chooser.
        if (roleManager == null ||
            !roleManager.isRoleAvailable(RoleManager.ROLE_HOME) ||
            roleManager.isRoleHeld(RoleManager.ROLE_HOME)
        ) return false

        return try {
            activity.startActivityForResult(
                roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME),
                REQUEST_ROLE_HOME,
            )
            true
        } catch (error: ActivityNotFoundException) {
            Timber.w(error, "Role request dialog unavailable")
            false
        }
    }

    private fun showChooser(activity: Activity): Boolean {
        val packageManager = activity.packageManager
        // The alias class name is built in MainActivity's package, so "a.b.MainActivity" becomes
        // "a.b.HomeChooserAlias".
        val alias = ComponentName(
            activity,
            MainActivity::class.java.name.replaceAfterLast('.', "HomeChooserAlias"),
        )

        return try {
            packageManager.setComponentEnabledSetting(
                alias,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP,
            )
            activity.startActivity(homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (error: RuntimeException) {
            Timber.w(error, "Home chooser unavailable")
            false
        } finally {
            // The finally block disables the alias whether the start succeeded or threw, so it
            // stays enabled only during this call.
            packageManager.setComponentEnabledSetting(
                alias,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP,
            )
        }
    }

    private fun openSettings(activity: Activity) {
        // Home settings are tried before general settings, and return stops at the first screen
        // that starts. If neither screen exists, only warnings are logged.
        listOf(Settings.ACTION_HOME_SETTINGS, Settings.ACTION_SETTINGS).forEach { action ->
            try {
                activity.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (error: ActivityNotFoundException) {
                Timber.w(error, "No settings screen for $action")
            }
        }
    }

    private fun homeIntent(): Intent {
        return Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
    }
}

fun homeStatus(resolvedPackage: String?, ownPackage: String): HomeStatus {
    // For example, null or "android" gives NotChosen, this app's own package gives Player, and any
    // other package gives Other.
    return when {
        resolvedPackage == ownPackage -> HomeStatus.Player
        resolvedPackage == null || resolvedPackage == RESOLVER_PACKAGE_NAME -> HomeStatus.NotChosen
        else -> HomeStatus.Other
    }
}

// Boot start is needed unless the player is already the home app.
fun shouldStartOnBoot(status: HomeStatus): Boolean {
    // NotChosen and Other both return true.
    return status != HomeStatus.Player
}
