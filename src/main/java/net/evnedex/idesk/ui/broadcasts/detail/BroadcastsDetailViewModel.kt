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
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import net.evnedex.idesk.domain.interactor.CurrencyInteractor
import net.evnedex.idesk.domain.interactor.WaterInteractor
import net.evnedex.idesk.domain.interactor.WeatherInteractor
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.BroadcastBlockEntity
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

/**
 * Returns the [BroadcastBlockEntity] that should be played right now,
 * or `null` when no block matches.
 *
 * Selection precedence (highest first):
 *  1. Blocks with a defined time window whose window contains [now].
 *  2. Blocks with a non-empty [BroadcastBlockEntity.days] list matching [now]'s [DayOfWeek].
 *  3. Default blocks.
 *
 * [BroadcastBlockEntity.days] entries carry an ISO-8601 day-of-week number (see
 * [DayOfWeek.isoDayNumber]).
 *
 * @param timeZone currently unused.
 * @param now the current date and time used to decide which block matches.
 */
fun List<BroadcastBlockEntity>.getActive(timeZone: TimeZone?, now: LocalDateTime): BroadcastBlockEntity? {
    Timber.d("getActive {today: $now, size: $size}")
    val ordinary = firstOrNull { block ->
        if (block.days.isEmpty()) return@firstOrNull false
        if (block.hasTimeWindow()) {
            block.isInTimeWindow(now)
        } else {
            block.isOnDay(now.dayOfWeek)
        }
    }

    // Unlike the ordinary pass, empty days are not rejected here, so a windowed block with empty
    // days matches on any day.
    val timedMatch = firstOrNull { block ->
        if (!block.hasTimeWindow()) return@firstOrNull false
        block.isInTimeWindow(now)
    }
    // A timed match beats an ordinary one even when the ordinary block comes earlier in the list.
    if (ordinary != null && timedMatch == null) {
        return ordinary
    }

    if (timedMatch != null) {
        return timedMatch
    }

    // The fallback picks the first default block without checking its days or window.
    return firstOrNull { block -> block.isDefault }
}

// ---------------------------------------------------------------------------
// Private helpers
// ---------------------------------------------------------------------------

/** A block has a time window when both [BroadcastBlockEntity.timeStart] and
 *  [BroadcastBlockEntity.timeEnd] are non-null. */
private fun BroadcastBlockEntity.hasTimeWindow(): Boolean =
    timeStart != null && timeEnd != null

/**
 * Evaluates whether [today] is on a day admitted by [BroadcastBlockEntity.days].
 * An empty list matches every day.
 */
private fun BroadcastBlockEntity.isOnDay(today: kotlinx.datetime.DayOfWeek): Boolean {
    if (days.isEmpty()) return true // "run every day" block
    return days.any { DayOfWeek(it) == today }
}

/**
 * Evaluates whether [today] falls within the block's time window.
 *
 * - Same-day window: `now >= timeStart && now < timeEnd`.
 * - Cross-midnight window (timeEnd <= timeStart, e.g. 23:00 → 07:00):
 *     - pre-midnight portion: `days.matches(today) && now >= timeStart`
 *     - post-midnight portion: `days.matches(yesterday) && now < timeEnd`
 */
private fun BroadcastBlockEntity.isInTimeWindow(today: LocalDateTime): Boolean {
    // A block missing either bound has no window and never matches here.
    val start = timeStart ?: return false
    val end = timeEnd ?: return false
    // `end`/`start`/`today.time` are all local time-of-day, so
    // millis-of-day ordering matches intra-day chronological ordering.
    val startMs = start.toMillisecondOfDay()
    val endMs = end.toMillisecondOfDay()
    val nowMs = today.time.toMillisecondOfDay()
    val todayDow = today.dayOfWeek

    // Equal start and end takes the cross-midnight branch and covers 24 hours from start on each
    // admitted day.
    if (startMs < endMs) {
        // Same-day window
        return isOnDay(todayDow) && nowMs >= startMs && nowMs < endMs
    } else {
        // Cross-midnight window
        val prevDow = DayOfWeek((todayDow.isoDayNumber + 5) % 7 + 1) // −1 ISO day
        val preMidnight = isOnDay(todayDow) && nowMs >= startMs
        val postMidnight = isOnDay(prevDow) && nowMs < endMs
        return preMidnight || postMidnight
    }
}

@dagger.hilt.android.lifecycle.HiltViewModel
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
	val download: StateFlow<net.evnedex.idesk.player.ContentDownload?> = contentManager.download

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
					screenOrientation = orientationHolder.orientation.value,
					broadcast = state.broadcast,
					timeZone = timezonesInteractor.getScreenTimeZone(),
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
