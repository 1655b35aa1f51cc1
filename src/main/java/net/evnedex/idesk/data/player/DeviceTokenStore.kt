package net.evnedex.idesk.data.player

import android.content.Context

/**
 * The device token the server issues on pairing, kept in a private `SharedPreferences` file so it
 * survives restarts. Null while the device is not paired.
 */
object DeviceTokenStore {
    private const val PREFS = "device_token"
    private const val KEY = "token"

    fun get(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)

    fun save(context: Context, token: String) {
        // commit() writes before returning, so a kill right after pairing keeps the token.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, token).commit()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).commit()
    }
}
