package net.evnedex.idesk.player

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.serialization.json.Json

/**
 * [ServerTimeZoneStore] backed by a plain `SharedPreferences` file (`screen_timezone`, one
 * key holding a JSON blob). An unreadable stored value loads as null.
 */
class PrefsServerTimeZoneStore @Inject constructor(
    @ApplicationContext context: Context,
) : ServerTimeZoneStore {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun load(): ServerTimeZone? =
        prefs.getString(KEY, null)?.let {
            runCatching { Json.decodeFromString(ServerTimeZone.serializer(), it) }.getOrNull()
        }

    override fun save(value: ServerTimeZone) {
        // apply() writes to disk in the background, so save returns before the value is persisted,
        // though a later load through these prefs sees it at once.
        prefs.edit().putString(KEY, Json.encodeToString(ServerTimeZone.serializer(), value)).apply()
    }

    private companion object {
        const val PREFS = "screen_timezone"
        const val KEY = "server_timezone"
    }
}
