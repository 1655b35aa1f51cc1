package net.evnedex.idesk.domain.interactor.world_time

import android.icu.util.TimeZone

import javax.inject.Inject

import kotlinx.datetime.LocalDateTime

import net.evnedex.idesk.data.player.HeartbeatResponse
import net.evnedex.idesk.domain.repository.TimezonesRepository
import net.evnedex.idesk.player.ScreenTimeZoneProvider
import net.evnedex.idesk.player.TrustedClock

/**
 * Screen-local time comes from trustedClock plus the server zone when one is set; the selected and
 * device zones are only fallbacks.
 */
class TimezonesInteractor @Inject constructor(
    private val repository: TimezonesRepository,
    private val trustedClock: TrustedClock,
    private val screenTimeZone: ScreenTimeZoneProvider,
) {

    fun getAllTimezones(): List<TimeZone> = repository.getAllTimezones()

    fun selectTimezone(timeZone: TimeZone?) {
        repository.selectTimezone(timeZone)
    }

    fun getSelectedTimezone(): TimeZone? = repository.getSelectedTimezone()

    // --- локальное время экрана (см. ScreenTimeZoneProvider) ---

    /** Задал ли сервер таймзону экрана. */
    fun isTimezoneFromServer(): Boolean = screenTimeZone.getServer() != null

    /** IANA-id серверной таймзоны, если сервер ее задал; иначе null. */
    fun getServerTimezoneId(): String? = screenTimeZone.getServer()?.timezone

    /**
     * Copies the heartbeat's zone id, current offset, next transition and next offset into the
     * provider; the screen-local methods below read from it.
     */
    fun onServerTimeZone(response: HeartbeatResponse) {
        screenTimeZone.onHeartbeat(
            timezone = response.timezone,
            utcOffsetSec = response.utcOffsetSec,
            nextTransitionAt = response.nextTransitionAt,
            nextUtcOffsetSec = response.nextUtcOffsetSec,
        )
    }

    /** ISO-дата события расписания (с offset станции) → локальное LocalDateTime. */
    fun formatDate(isoDate: String): LocalDateTime? = parseStationLocalTime(isoDate)

    /** Id таймзоны экрана с локальной таймзоной в качестве запасной. */
    fun getEffectiveTimezoneId(): String = screenTimeZone.zoneId(fallbackTimezoneId())

    /** Видимая таймзона экрана в текущий момент (screen-tz-aware). */
    fun getScreenTimeZone() = screenTimeZone.timeZone(trustedClock.now(), fallbackTimezoneId())

    /** Локальная экранная «сегодня». */
    fun getToday(): LocalDateTime = screenTimeZone.localDateTime(trustedClock.now(), fallbackTimezoneId())

    /** Доверенное текущее время. */
    fun nowMs(): Long = trustedClock.now()

    /**
     * Selected zone first, then the JVM default; evaluated on every call, so a new selection takes
     * effect at once.
     */
    private fun fallbackTimezoneId() =
        getSelectedTimezone()?.id ?: java.util.TimeZone.getDefault().id
}
