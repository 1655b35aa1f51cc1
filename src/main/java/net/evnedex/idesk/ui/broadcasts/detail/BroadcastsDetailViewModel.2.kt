package net.evnedex.idesk.ui.broadcasts.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import net.evnedex.idesk.domain.interactor.CurrencyInteractor
import net.evnedex.idesk.domain.interactor.WaterInteractor
import net.evnedex.idesk.domain.interactor.WeatherInteractor
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.BroadcastCurrencyServiceOptionsEntity
import net.evnedex.idesk.domain.model.BroadcastEntity
import net.evnedex.idesk.domain.model.BroadcastWaterServiceOptionsEntity
import net.evnedex.idesk.domain.model.BroadcastWeatherServiceOptionsEntity
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.idesk.domain.model.weather.WeatherEntity
import net.evnedex.idesk.player.ContentManager
import net.evnedex.idesk.player.PlaybackReporter
import net.evnedex.idesk.player.PlayerController
import net.evnedex.idesk.player.TickerManager
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import timber.log.Timber

class BroadcastsDetailViewModel @Inject constructor(
	private val orientationHolder: OrientationHolder,
	private val contentManager: ContentManager,
	private val playerController: PlayerController,
	val playbackReporter: PlaybackReporter,
	private val weatherInteractor: WeatherInteractor,
	private val waterInteractor: WaterInteractor,
	private val currencyInteractor: CurrencyInteractor,
	private val timezonesInteractor: TimezonesInteractor,
	val trustedClock: net.evnedex.idesk.player.TrustedClock,
	tickerManager: TickerManager,
) : ViewModel() {

	sealed class UiState {

		/**
		 * A null timeZone is allowed; uiState always sets it from the interactor.
		 */
		data class Loaded(
			val screenOrientation: ScreenOrientation,
			val broadcast: BroadcastEntity,
			val timeZone: TimeZone? = null,
		) : UiState()

		/** No content is assigned to this device. */
		data object NotAssigned : UiState()

		/** The player link is blocked. */
		data object Blocked : UiState()

		data object Loading : UiState()
	}

	/** Media download progress from [ContentManager]. */
	val download: StateFlow<net.evnedex.idesk.player.ContentDownload> = contentManager.download

	/** Ticker item queues from [TickerManager], keyed by position. */
	val tickerItems = tickerManager.items

	/**
	 * What to render: Blocked while the player link is blocked, the broadcast once content is Ready,
	 * NotAssigned when no content is assigned, otherwise Loading.
	 */
	val uiState: StateFlow<UiState> = combine(
		contentManager.state,
		playerController.linkState,
	) { state, linkState ->
		when {
			// Blocked is checked first, so a blocked link hides content even when it is Ready.
			linkState == net.evnedex.idesk.player.PlayerLinkState.Blocked ->
				UiState.Blocked
			// Orientation and time zone are read only when one of the two flows emits, so later
			// changes to them appear only on the next emission.
			state is net.evnedex.idesk.player.ContentState.Ready ->
				UiState.Loaded(
					screenOrientation = orientationHolder.orientation,
					broadcast = state.broadcast,
					timeZone = timezonesInteractor.screenTimeZone,
				)
			state is net.evnedex.idesk.player.ContentState.NotAssigned ->
				UiState.NotAssigned
			else -> UiState.Loading
		}
	}.stateIn(viewModelScope, SharingStarted.Eagerly, UiState.Loading)

	/** True while the player link is unpaired. */
	val isUnpaired: Flow<Boolean> = playerController.linkState.map {
		it == net.evnedex.idesk.player.PlayerLinkState.Unpaired
	}

	fun updateWeather(
		options: BroadcastWeatherServiceOptionsEntity,
		callback: (List<WeatherEntity>) -> Unit,
	): Job {
		// The returned Job lets the caller cancel collection; the callback runs once per emission
		// until the flow completes.
		return viewModelScope.launch {
			weatherInteractor.getWeather(
				options.lat,
				options.lng
			).catch {
				// An error is logged and ends the flow, so the job completes without calling the
				// callback again.
				Timber.e(it)
			}.collect {
				// Missing data is passed as an empty list, so the callback still runs and can
				// clear stale entries.
				callback.invoke(it.data ?: emptyList())
			}
		}
	}

	fun updateWater(
		options: BroadcastWaterServiceOptionsEntity,
		callback: (Double?) -> Unit,
	): Job {
		return viewModelScope.launch {
			waterInteractor.getWater(
				options.lat,
				options.lng
			).catch {
				Timber.e(it)
			}.collect {
				// Null is passed when no data arrived, so the caller must handle a missing
				// temperature.
				callback.invoke(it.data?.waterTemperature)
			}
		}
	}

	fun updateCurrency(
		options: BroadcastCurrencyServiceOptionsEntity,
		callback: (Double?) -> Unit,
	): Job {
		return viewModelScope.launch {
			currencyInteractor.getCurrency(
				options.from,
				options.to,
			).catch {
				Timber.e(it)
			}.collect {
				// Null is passed when no rate arrived.
				callback.invoke(it.data?.currency)
			}
		}
	}

	fun updateTime(callback: (String) -> Unit): Job = viewModelScope.launch {
		val today = timezonesInteractor.getToday()
		// Zero-padded to two digits: 9:05 gives "09:05". String.format uses the default locale for
		// the digits.
		callback.invoke(String.format("%02d:%02d", today.hour, today.minute))
	}

	/** Trusted wall-clock time in epoch millis. */
	fun trustedNowMillis(): Long = trustedClock.now()

	/** Forwards a renderer error to [PlayerController]. */
	fun reportError(message: String) = playerController.reportError(message)

	fun screenNow(): LocalDateTime = timezonesInteractor.getToday()
}
