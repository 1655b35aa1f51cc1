/*
 * Backs the service menu screen. It builds one UiState snapshot at construction from the
 * orientation holder, the timezone interactor and the player link state. After that, only
 * cacheSize keeps following a source, through the broadcasts cache-size flow. Each user action
 * first writes to its holder, interactor or controller, then copies the new value into the
 * StateFlow.
 */
package net.evnedex.idesk.ui.service

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.evnedex.core.domain.TimeZoneWrapper
import net.evnedex.core.domain.wrap
import net.evnedex.idesk.domain.interactor.BroadcastsInteractor
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.idesk.player.ContentManager
import net.evnedex.idesk.player.PlayerController
import net.evnedex.idesk.player.PlayerLinkState
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation

@dagger.hilt.android.lifecycle.HiltViewModel
class ServiceMenuViewModel @Inject constructor(
    private val orientationHolder: OrientationHolder,
    private val timezonesInteractor: TimezonesInteractor,
    private val broadcastsInteractor: BroadcastsInteractor,
    private val playerController: PlayerController,
    private val contentManager: ContentManager
) : ViewModel() {

    /**
     * cacheSize stays an empty string until the cache-size flow first emits.
     */
    data class UiState(
        val screenOrientation: ScreenOrientation,
        val timezones: List<TimeZoneWrapper>,
        val selectedTimeZone: TimeZoneWrapper?,
        val serverTimeZone: String? = null,
        val isOrientationFromServer: Boolean = false,
        val isPaired: Boolean,
        val cacheSize: String = ""
    )

    /**
     * The orientation, timezone and pairing fields are read only once here, so later changes made
     * outside this ViewModel do not reach uiState.
     */
    private val _uiState = MutableStateFlow(
        UiState(
            screenOrientation = orientationHolder.orientation.value,
            // One GMT-named zone per raw offset, ordered by offset, unique by wrapped name
            timezones = timezonesInteractor.getAllTimezones()
                .filter { it.displayName.startsWith("GMT") }
                .distinctBy { it.rawOffset }
                .sortedBy { it.rawOffset }
                .map { it.wrap() }
                .distinctBy { it.name },
            selectedTimeZone = timezonesInteractor.getSelectedTimezone()?.wrap(),
            serverTimeZone = timezonesInteractor.getServerTimezoneId(),
            isOrientationFromServer = orientationHolder.isServerControlled(),
            isPaired = playerController.linkState.value != PlayerLinkState.Unpaired
        )
    )
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        // collect suspends for as long as the flow is active, so the refresh runs in its own
        // coroutine rather than after it.
        viewModelScope.launch {
            broadcastsInteractor.getCacheSize().collect { bytes ->
                _uiState.update { it.copy(cacheSize = formatSize(bytes)) }
            }
        }
        viewModelScope.launch {
            broadcastsInteractor.refreshCacheSize()
        }
    }

    fun onOrientationChanged(value: ScreenOrientation) {
        orientationHolder.setOrientation(value)
        // uiState does not observe orientationHolder, so the new value is copied in by hand.
        _uiState.update { it.copy(screenOrientation = value) }
    }

    /**
     * A null value clears the selection, because null is passed through as the time zone.
     */
    fun onTimeZoneChanged(value: TimeZoneWrapper?) {
        timezonesInteractor.selectTimezone(value?.timeZone)
        _uiState.update { it.copy(selectedTimeZone = value) }
    }

    fun onClearCache() {
        // uiState is not touched here; the shown size changes only if getCacheSize emits again.
        contentManager.clearMedia()
    }

    fun onUnpair() {
        playerController.unpair()
        // isPaired is forced to false rather than read back from linkState.
        _uiState.update { it.copy(isPaired = false) }
    }
}
