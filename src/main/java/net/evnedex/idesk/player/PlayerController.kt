package net.evnedex.idesk.player

import android.app.ActivityManager
import android.content.Context
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.SystemClock
import android.view.Display
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.qualifiers.ApplicationContext
import io.ktor.client.HttpClient
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import net.evnedex.idesk.BuildConfig
import net.evnedex.idesk.data.player.DeviceTokenStore
import net.evnedex.idesk.data.player.FailureKind
import net.evnedex.idesk.data.player.HeartbeatRequest
import net.evnedex.idesk.data.player.HeartbeatResponse
import net.evnedex.idesk.data.player.PlayerCommand
import net.evnedex.idesk.data.player.PlayerResult
import net.evnedex.idesk.data.player.heartbeat
import net.evnedex.idesk.data.player.retryDelayMillis
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.idesk.player.journal.EventJournal
import timber.log.Timber

/**
 * Единая точка связи устройства с I-DESK: heartbeat-цикл с бэкоффом,
 * приём dedup-нутых серверных команд, отчёт о состоянии устройства.
 */
@Singleton
class PlayerController @Inject constructor(
    @ApplicationContext private val context: Context,
    @param:Named("https://api.i-desk.pro") private val httpClient: HttpClient,
    private val trustedClock: TrustedClock,
    private val timezonesInteractor: TimezonesInteractor,
    private val orientationHolder: OrientationHolder,
    private val otaUpdater: OtaUpdater,
    private val journal: EventJournal,
) {

    // ───────────────────────────── внешнее состояние ─────────────────────────────

    /** Content-ver, реально применённый на экране — репортится в heartbeat. */
    @Volatile var appliedContentVersion: String? = null
        set(value) {
            // Journals only an actual version change; repeated assignments of the same value stay
            // silent.
            if (value != null && value != field) journal.log("content.applied", data = mapOf("version" to value))
            field = value
        }

    /** settings-ver, применённый плеером. */
    @Volatile var appliedSettingsVersion: Int? = null

    /** Состояние экрана (SCREEN_ON/OFF от плеера) — уходит в heartbeat. */
    @Volatile var screenOn: Boolean = true

    @Volatile private var heartbeatDurationMs: Long = 0
    @Volatile private var lastError: String? = null
    @Volatile private var lastErrorAt: Long = 0

    private var loop: Job? = null

    /**
     * With SupervisorJob, a failing child does not cancel the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Сигналы «разбудить цикл» — копятся не больше одного. */
    private val wakeups = Channel<Unit>(Channel.CONFLATED)

    private val _linkState = MutableStateFlow(
        if (DeviceTokenStore.get(context) == null) PlayerLinkState.Unpaired else PlayerLinkState.Paired,
    )
    val linkState: StateFlow<PlayerLinkState> = _linkState.asStateFlow()

    /** Версии из последнего heartbeat. */
    private val _serverContentVersion = MutableStateFlow<String?>(null)
    val serverContentVersion: StateFlow<String?> = _serverContentVersion.asStateFlow()
    private val _serverSettingsVersion = MutableStateFlow<Int?>(null)
    val serverSettingsVersion: StateFlow<Int?> = _serverSettingsVersion.asStateFlow()

    /** Dedup-нутые серверные команды. */
    private val _commands = MutableSharedFlow<PlayerCommand>(extraBufferCapacity = 16)
    val commands: SharedFlow<PlayerCommand> = _commands.asSharedFlow()

    /** Запросы превью: оставшиеся секунды + интервал. */
    private val _previewRequests = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 4)
    val previewRequests: SharedFlow<Pair<Int, Int>> = _previewRequests.asSharedFlow()

    private val tracker = CommandTracker()

    /**
     * Окно удалённой поддержки: момент по elapsedRealtime (мс), до которого сеанс
     * считается активным (0 — не активен). Старт/стоп журналируется только на
     * фронтах ([onSupport]), а не на каждом heartbeat.
     */
    private val _supportUntil = MutableStateFlow(0L)
    val supportUntil: StateFlow<Long> = _supportUntil.asStateFlow()

    private var failedInRow = 0
    private var lostAt = 0L
    private val processStartedAt = SystemClock.elapsedRealtime()
    @Volatile private var hardwareReported = false
    @Volatile private var reportedFcmToken: String? = null

    /** Аппаратные характеристики — собираются один раз, шлются до первого успешного heartbeat. */
    private val hardwareInfo by lazy { runCatching { collectHardwareInfo(context) }.getOrNull() }

    fun start() {
        // start is a no-op while the loop is running, so repeated calls never start a second loop.
        if (loop?.isActive == true) return
        loop = scope.launch { run() }
    }

    /** Разбудить цикл для внеочередного heartbeat. */
    fun wake() {
        // The channel is conflated, so trySend never suspends. Any number of wakes before the next
        // wait collapse into one early heartbeat.
        wakeups.trySend(Unit)
    }

    /** Пейринг завершён — сохраняем токен и будим heartbeat. */
    fun onPaired(token: String) {
        DeviceTokenStore.save(context, token)
        // Tracker state is cleared when a new token is saved; the new pairing gets the push token
        // and hardware info again.
        tracker.clear()
        reportedFcmToken = null
        hardwareReported = false
        _linkState.value = PlayerLinkState.Paired
        wake()
    }

    /** Токен сброшен — плеер возвращается к пейрингу. */
    fun unpair() {
        DeviceTokenStore.clear(context)
        _serverContentVersion.value = null
        _serverSettingsVersion.value = null
        _linkState.value = PlayerLinkState.Unpaired
    }

    /** Плеер закончил команду — результат уходит в очередь на следующий heartbeat. */
    fun reportCommand(id: Long, error: String? = null, result: JsonObject? = null) {
        tracker.finish(id, error, result)
        wake()
    }

    /** Ошибка плеера. Дедуп записи в журнал — делает контроллер. */
    fun reportError(message: String) {
        Timber.w("Player error: %s", message)
        // The sticky window runs from the last report, not the last journal entry. The same error
        // reported more often than every 10 minutes is journaled only once.
        if (message.take(1000) != lastError || SystemClock.elapsedRealtime() - lastErrorAt > ERROR_STICKY_MS) {
            journal.error("player.error", message)
        }
        lastError = message.take(1000)
        lastErrorAt = SystemClock.elapsedRealtime()
    }

    /** Последняя ошибка, живая в окне sticky-window. */
    fun currentError(): String? {
        val err = lastError ?: return null
        // Returns null once 10 minutes pass without a new report, so a stale error stops going out
        // in heartbeats.
        return err.takeIf { SystemClock.elapsedRealtime() - lastErrorAt < ERROR_STICKY_MS }
    }

    /** Внеочередной heartbeat. */
    suspend fun flushNow() = sendHeartbeat() is PlayerResult.Success

    // ───────────────────────────── цикл и маршрутизация ─────────────────────────────

    /**
     * Цикл. Без токена — не шлём (ждём пейринга сигналом [wake]).
     * Отозванный токен → unpair; заблокированный аккаунт → Blocked и повтор
     * через минуту; прочие отказы — бэкофф.
     */
    private suspend fun run() {
        var failures = 0
        while (true) {
            if (_linkState.value == PlayerLinkState.Unpaired) {
                waitForWake(Long.MAX_VALUE)
                continue
            }

            val result = sendHeartbeat()
            trackLink(result)

            val delayMs = when (result) {
                is PlayerResult.Success -> {
                    // Any successful heartbeat clears Blocked without waiting for the next state
                    // change.
                    if (_linkState.value == PlayerLinkState.Blocked) _linkState.value = PlayerLinkState.Paired
                    result.data?.let { onHeartbeat(it) }
                    failures = 0
                    (result.data?.heartbeatIntervalSec ?: DEFAULT_INTERVAL_SEC) * 1000L
                }
                is PlayerResult.Failure -> when (result.kind) {
                    FailureKind.DeviceRevoked -> {
                        Timber.w("Device token revoked, back to pairing")
                        unpair()
                        // unpair clears the token and server versions before the next pass of the
                        // loop.
                        0L
                    }
                    FailureKind.AccountBlocked -> {
                        _linkState.value = PlayerLinkState.Blocked
                        // Resetting the failure count lets backoff start from the first step once
                        // the account is unblocked.
                        failures = 0
                        60_000L
                    }
                    else -> {
                        failures++
                        retryDelayMillis(failures, result.retryAfterSec)
                    }
                }
                else -> {
                    failures++
                    retryDelayMillis(failures)
                }
            }

            // A zero delay after DeviceRevoked sends the loop straight into the Unpaired branch,
            // where it waits for a wake.
            if (delayMs > 0L) waitForWake(delayMs)
        }
    }

    /**
     * Контекст журнала: [LINK_LOST_AFTER] подряд сетевых отказа — `network.lost`;
     * ответы 4xx связью считаются. Возврат связи — `network.restored` +
     * немедленный сброс буфера журнала.
     */
    private fun trackLink(result: PlayerResult<HeartbeatResponse>) {
        // A 4xx still proves the server is reachable, so it resets the failure count; only network
        // errors and other statuses count as lost.
        val linkOk = result is PlayerResult.Success ||
            (result is PlayerResult.Failure && result.status in 400..499)
        if (!linkOk) {
            // Three failures in a row log network.lost once. The equality check keeps the fourth
            // and later failures from logging it again.
            failedInRow++
            if (failedInRow == LINK_LOST_AFTER) {
                lostAt = SystemClock.elapsedRealtime()
                val reason = when (result) {
                    is PlayerResult.NetworkError -> result.cause::class.java.simpleName
                    is PlayerResult.Failure -> "HTTP ${result.status}"
                    else -> null
                }
                journal.warn("network.lost", reason)
            }
            return
        }
        // lostAt is set only when network.lost was logged. Two failures followed by a success
        // reset the count without journaling anything.
        if (lostAt > 0L) {
            // For example, lost at 100_000 ms and restored at 190_000 ms gives offline_sec = 90.
            val offlineSec = (SystemClock.elapsedRealtime() - lostAt) / 1000
            journal.log("network.restored", data = mapOf("offline_sec" to offlineSec))
            journal.flushSoon()
        }
        failedInRow = 0
        lostAt = 0L
    }

    private suspend fun waitForWake(millis: Long) {
        // Long.MAX_VALUE means wait with no timeout, until pairing or another wake arrives.
        if (millis == Long.MAX_VALUE) {
            wakeups.receive()
        } else {
            withTimeoutOrNull(millis) { wakeups.receive() }
        }
    }

    private suspend fun sendHeartbeat(): PlayerResult<HeartbeatResponse> {
        // Состояние «отправлено ли» помечаем ТОЛЬКО по успеху (ниже) — иначе
        // при сетевом отказе token/результаты команд потеряются навсегда.
        val acks = tracker.pendingResults()
        // The token goes out only while it differs from the last one the server accepted.
        // reportedFcmToken changes only after a successful heartbeat, so a failed send retries the
        // same token next time.
        val token = currentFcmToken()?.takeIf { it != reportedFcmToken }

        val startedAt = SystemClock.elapsedRealtime()
        val size = screenSize()
        val payload = HeartbeatRequest(
            appVersion = BuildConfig.VERSION_NAME,
            appVersionCode = BuildConfig.VERSION_CODE,
            appChannel = BuildConfig.CHANNEL,
            sdkInt = Build.VERSION.SDK_INT,
            autostart = runCatching { Autostart.state(context).wire }.getOrNull(),
            appliedContentVersion = appliedContentVersion,
            appliedSettingsVersion = appliedSettingsVersion,
            screenStatus = if (screenOn) "on" else "off",
            memoryUsagePercent = memoryUsagePercent(),
            storageFreeMb = storageFreeMb(),
            uptimeSec = (SystemClock.elapsedRealtime() - processStartedAt) / 1000,
            lastError = currentError() ?: otaUpdater.takeError(),
            fcmToken = token,
            commandResults = acks,
            deviceTime = deviceTimeIso(),
            clockSynced = trustedClock.isSynced,
            timezone = timezonesInteractor.getEffectiveTimezoneId(),
            systemTimezone = TimeZone.getDefault().id,
            screenRotation = orientationHolder.orientation.value.degrees.toInt(),
            screenWidth = size?.x,
            screenHeight = size?.y,
            hardware = hardwareInfo.takeUnless { hardwareReported },
        )

        val result = httpClient.heartbeat(payload)
        // The request round-trip time is passed to trustedClock together with the server time.
        heartbeatDurationMs = SystemClock.elapsedRealtime() - startedAt
        if (result is PlayerResult.Success) {
            // Only the results snapshotted into this payload are acknowledged. Results finished
            // while the request was in flight stay pending for the next heartbeat.
            tracker.acknowledge(acks)
            if (token != null) reportedFcmToken = token
            // Hardware info is attached to every heartbeat until the first success, then not again
            // until the next pairing.
            hardwareReported = true
        }
        return result
    }

    private suspend fun onHeartbeat(response: HeartbeatResponse) {
        // Вызывается только при успешном heartbeat — отказ не должен сбросить
        // уже выверенный синк.
        trustedClock.onServerTime(response.serverTime, heartbeatDurationMs)
        timezonesInteractor.onServerTimeZone(response)

        _serverContentVersion.value = response.contentVersion
        _serverSettingsVersion.value = response.settingsVersion

        otaUpdater.onOffer(response.update, response.autoUpdate)

        // Commands the tracker does not accept are dropped, so a command repeated across
        // heartbeats is emitted once. emit suspends the loop while subscribers leave 16 commands
        // unconsumed.
        for (command in response.commands.filter { tracker.accept(it.id) }) {
            _commands.emit(command)
        }
        if (response.previewRemainingSec > 0) {
            _previewRequests.emit(response.previewRemainingSec to response.previewIntervalSec)
        }

        onSupport(response.supportRemainingSec)
    }

    /**
     * Окно удалённой поддержки из remaining-поля ответа: обновляем дедлайн +
     * журналируем только фронты (старт/стоп), а не каждый heartbeat.
     * remaining > 0 — сеанс активен, иначе снимаем дедлайн.
     */
    private fun onSupport(remainingSec: Int) {
        val wasActive = _supportUntil.value > SystemClock.elapsedRealtime()
        if (remainingSec > 0) {
            if (!wasActive) journal.log("support.start", data = mapOf("remaining_sec" to remainingSec))
            // For example, remaining 300 sets the deadline to now + 300_000 ms of elapsedRealtime.
            // A deadline that has already passed counts as inactive, so support.start is logged
            // again.
            _supportUntil.value = SystemClock.elapsedRealtime() + remainingSec * 1000L
        } else if (_supportUntil.value != 0L) {
            journal.log("support.stop")
            _supportUntil.value = 0L
        }
    }

    // ───────────────────────────── хелперы heartbeat ─────────────────────────────

    /** Время устройства в UTC строкой (wire: "yyyy-MM-ddTHH:mm:ss.SSSZ"). */
    private fun deviceTimeIso(): String =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC)
            .format(Instant.ofEpochMilli(System.currentTimeMillis()))

    /** Текущий FCM-токен; повис или не получен — шлём без него. */
    private suspend fun currentFcmToken(): String? = withTimeoutOrNull(5_000) {
        runCatching {
            // The listener can fire after the 5 s timeout has cancelled the wait. The isActive
            // check keeps it from resuming a cancelled continuation.
            suspendCancellableCoroutine<String?> { cont ->
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (cont.isActive) cont.resume(if (task.isSuccessful) task.result else null)
                }
            }
        }.getOrNull()
    }

    private fun memoryUsagePercent(): Int? = runCatching {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // For example, 1 GB available of 4 GB total gives 75. A zero totalMem throws inside
        // runCatching and yields null.
        val info = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        (100 - (100L * info.availMem / info.totalMem)).toInt()
    }.getOrNull()

    private fun storageFreeMb(): Long? = StorageProbe.freeMb()

    private fun screenSize(): Point? = runCatching {
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val size = Point()
        @Suppress("DEPRECATION")
        dm.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(size)
        // A zero or negative size is reported as null, so the display fields are left empty.
        size.takeIf { it.x > 0 && it.y > 0 }
    }.getOrNull()

    companion object {
        private const val DEFAULT_INTERVAL_SEC = 60

        /** Дедуп lastError в heartbeat и EventJournal — не чаще раз в 10 мин. */
        private const val ERROR_STICKY_MS = 10 * 60 * 1000L

        /** Сколько подряд сетевых отказов до записи `network.lost`. */
        private const val LINK_LOST_AFTER = 3
    }
}
