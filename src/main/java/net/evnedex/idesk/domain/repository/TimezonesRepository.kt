/*
 * Lists the system time zones and stores the user's chosen zone ID under one string key in the
 * app's preferences DataStore. getSelectedTimezone reads that ID back and resolves it to a
 * TimeZone, or gives null when nothing is stored. selectTimezone writes on an IO coroutine and
 * returns its Job, so a read straight after must wait for that Job.
 */
package net.evnedex.idesk.domain.repository

import android.content.Context
import android.icu.util.TimeZone
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.evnedex.idesk.di.get
import net.evnedex.idesk.di.getDataStore

class TimezonesRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Resolves every available ID through ICU, keeping the order of getAvailableIDs.
     */
    fun getAllTimezones(): List<TimeZone> = TimeZone.getAvailableIDs().map(TimeZone::getTimeZone)

    /**
     * Passing null removes the key, so later reads of the selection return null.
     */
    fun selectTimezone(timeZone: TimeZone?): Job = CoroutineScope(Dispatchers.IO).launch {
        context.getDataStore().edit {
            if (timeZone != null) {
                it[savedTimeZoneIdKey] = timeZone.id
            } else {
                it.remove(savedTimeZoneIdKey)
            }
        }
    }

    fun getSelectedTimezone(): TimeZone? = context.getDataStore()
        .get(savedTimeZoneIdKey)?.let(TimeZone::getTimeZone)

    private companion object {

        // This key holds only the zone ID string, not the zone itself.
        val savedTimeZoneIdKey = stringPreferencesKey("savedTimeZoneIdKey")

    }
}
