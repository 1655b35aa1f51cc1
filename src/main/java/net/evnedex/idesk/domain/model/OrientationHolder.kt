/*
 * Holds the screen orientation the UI should use, merging an orientation pushed by the server with
 * one the user saved locally. The local value is read from the preference store at construction.
 * setOrientation writes a new value on an IO coroutine, then re-reads and republishes it.
 * setServerRotation converts degrees and republishes only on change. publish emits the server
 * value when one is set and otherwise the local one, through the orientation StateFlow. Both
 * fields are volatile because the IO coroutine writes local while other threads read them.
 */
package net.evnedex.idesk.domain.model

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.evnedex.idesk.di.get
import net.evnedex.idesk.di.getDataStore
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import timber.log.Timber

class OrientationHolder @Inject constructor(
  @ApplicationContext private val context: Context,
) {

  @Volatile
  private var server: ScreenOrientation? = null

  @Volatile
  private var local: ScreenOrientation = restoreScreenOrientation()

  /**
   * Starts at the restored local value, since server is null until setServerRotation is first
   * called.
   */
  private val _orientation = MutableStateFlow(local)

  val orientation: StateFlow<ScreenOrientation> = _orientation.asStateFlow()

  val currentOrientation: ScreenOrientation get() = orientation.value

  fun isServerControlled(): Boolean = server != null

  fun setOrientation(value: ScreenOrientation) {
    Timber.d("set setOrientation {value: $value}")
    saveScreenOrientation(value)
  }

  fun setServerRotation(degrees: Int?) {
    val newOrientation = ScreenOrientation.fromDegrees(degrees)

    // A repeated server orientation is ignored, so an unchanged value is not republished. If
    // fromDegrees yields null, server control ends and publish falls back to local.
    if (newOrientation == server) return

    Timber.d("set server rotation {degrees: $degrees}")
    this.server = newOrientation
    publish()
  }

  // A server-provided orientation takes precedence over the locally stored one.
  private fun publish() {
    _orientation.update {
      server ?: local
    }
  }

  private fun saveScreenOrientation(value: ScreenOrientation): Job {
    return CoroutineScope(Dispatchers.IO).launch {
      context.getDataStore().edit {
        // Stored as the enum ordinal, so reordering ScreenOrientation entries changes what saved
        // values mean.
        it[orientationKey] = value.ordinal
      }
      // Re-reading instead of assigning value passes the stored ordinal through the same range
      // check used at startup.
      local = restoreScreenOrientation()
      publish()
    }
  }

  private fun restoreScreenOrientation(): ScreenOrientation {
    val values = ScreenOrientation.entries
    val value = context.getDataStore().get(orientationKey) ?: 0
    // A missing key reads as 0, the first entry. A negative ordinal, or one at or past the entry
    // count, falls back to Zero.
    return if(value >= 0 && value < values.size)
      values[value]
    else
      ScreenOrientation.Zero
  }

  companion object {
    private val orientationKey = intPreferencesKey("orientation")
  }
}
