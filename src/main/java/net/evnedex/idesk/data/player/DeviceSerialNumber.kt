package net.evnedex.idesk.data.player

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * The serial number the device pairs with: the hardware serial where the app may read it, else
 * ANDROID_ID, which stays the same for this app on this device.
 */
@SuppressLint("HardwareIds", "MissingPermission")
fun deviceSerialNumber(context: Context): String {
    // From API 26 getSerial needs READ_PHONE_STATE (privileged from API 29) and throws without it.
    @Suppress("DEPRECATION")
    val serial = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL
    }.getOrNull()
    return serial?.takeIf { it.isNotBlank() && it != Build.UNKNOWN }
        ?: Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        ?: Build.UNKNOWN
}
