/*
 * Downloads, checks and installs newer player APKs offered by the core, and publishes progress
 * through a state flow. onOffer or forceUpdate calls launch, which runs process on an IO
 * coroutine. process applies the rollout delay, downloads with resume, checks size, hash, package
 * and version, waits for install permission, counts down, then commits a PackageInstaller session.
 * requestConfirmation opens the session window and falls back to the system installer through a
 * content URI; results arrive in onInstallResult. Failures go through fail, which counts attempts
 * and stores a per-version block time in shared preferences, and both failure and success end in
 * reset.
 */
package net.evnedex.idesk.player

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.evnedex.idesk.BuildConfig
import net.evnedex.idesk.data.player.PlayerUpdate
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Автообновление плеера: скачивание APK, проверка размера, SHA-256, пакета и versionCode,
 * установка через сессию [android.content.pm.PackageInstaller] с подтверждением на экране.
 * Если окно подтверждения сессии не показалось — запасной путь через системный установщик.
 */
@Singleton
class OtaUpdater @Inject constructor(
    @ApplicationContext private val context: Context,
    private val trustedClock: TrustedClock,
) {
    /**
     * SupervisorJob keeps the scope usable after one child fails; launch also catches failures
     * itself. The IO dispatcher carries the blocking network and file work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the restart flag, the via-viewer marker and the per-version keys first_seen_,
     * attempts_ and blocked_until_, so rollout timing and retry backoff survive process restarts.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Каталог APK для скачивания. */
    private val dir = File(context.filesDir, "ota")

    /**
     * Installing stays set after the job returns, until onInstallResult, the fallback or a failure
     * calls reset; onOffer and forceUpdate treat it as "do not replace".
     */
    private val _state = MutableStateFlow<OtaState>(OtaState.Idle)
    val state: StateFlow<OtaState> = _state.asStateFlow()

    /**
     * The running process coroutine; launch replaces it, and onOffer and forceUpdate cancel it.
     */
    private var job: Job? = null
    /**
     * At most one confirmation watcher runs; requestConfirmation cancels the previous one before
     * starting another.
     */
    private var confirmTimeout: Job? = null

    /** Обновление, которое сейчас скачивается или уже скачано. */
    private var target: PlayerUpdate? = null

    /** Последнее предложение с ядра — для [forceUpdate]. */
    @Volatile private var lastOffer: PlayerUpdate? = null

    /** Скачанный APK и сессия, ждущая подтверждения. */
    @Volatile private var pendingApk: File? = null
    /**
     * Set only after a successful commit. onInstallResult and installViaViewer each clear it
     * before acting, so whichever claims the session first handles it and the other returns early.
     */
    private var pendingSession: Int? = null

    /** Версия, обновление которой запущено вручную, без отсрочки выкатки. */
    @Volatile private var forcedCode: Int? = null

    /**
     * Computed once in init and consumed by the first onOffer call, whatever branch that call
     * takes.
     */
    private var installOnStart = false

    /** Активности, сейчас на экране — считаются в [OtaActivityCallbacks]. */
    @Volatile private var resumedActivities = 0
    /**
     * A weak reference keeps a finished activity collectable; startOnScreen uses it to open
     * install windows from the player's own task.
     */
    @Volatile private var resumedActivity: WeakReference<Activity>? = null
    /**
     * elapsedRealtime of the latest pause; a pause after offeredAt is the hint that an install
     * window covered the player.
     */
    @Volatile private var lastPausedAt = 0L

    /** Сообщение об ошибке для показа; null — показывать нечего. */
    @Volatile private var pendingError: String? = null

    /**
     * The restart flag is read and cleared before installOnStart is computed, so it affects
     * exactly one start.
     */
    init {
        val sinceBootMs = android.os.SystemClock.elapsedRealtime()
        val restartRequested = prefs.getBoolean(KEY_RESTART_REQUESTED, false)
        if (restartRequested) prefs.edit().remove(KEY_RESTART_REQUESTED).apply()
        installOnStart = OtaPolicy.installOnStart(sinceBootMs, restartRequested)
        (context.applicationContext as android.app.Application)
            .registerActivityLifecycleCallbacks(OtaActivityCallbacks())

        // Уборка: APK версий не новее установленной (2011100) больше не нужны;
        // ошибка уборки не должна мешать запуску.
        runCatching { dir.listFiles()?.mapNotNull {
                // Names look like 105.apk or 105.apk.part; substringBefore('.') gives 105, which
                // is deleted once the installed version code is 105 or higher. Names without a
                // numeric prefix are kept.
                it.name.substringBefore('.').toIntOrNull()?.takeIf { c ->
                    c <= BuildConfig.VERSION_CODE
                }?.let { _ -> it }
            }?.forEach { it.delete() }
        }

        // Прошлый запуск отдал APK системному установщику: итог виден только по установленной версии.
        val viaViewer = prefs.getInt(KEY_VIA_VIEWER, 0)
        // The marker holds the version code handed to the system installer; it is removed at once
        // and turned into a one-time note for takeError.
        if (viaViewer > 0) {
            prefs.edit().remove(KEY_VIA_VIEWER).apply()
            pendingError = OtaPolicy.viewerInstallNote(viaViewer, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME)
        }
    }

    /**
     * Built lazily on the first download. The read timeout applies per read, so a slow but steady
     * download is not cut off at 60 s.
     */
    private val http by lazy {
        OkHttpClient.Builder()
            .withTrustedTime(trustedClock)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /** Версия, указанная в последнем предложении. */
    val offeredVersionName: String? get() = lastOffer?.versionName

    /** Забрать и очистить сообщение об ошибке: оно показывается один раз. */
    fun takeError(): String? = pendingError.also { pendingError = null }

    /**
     * Counts resumed activities so the updater can tell whether the player is on screen when an
     * install window is started.
     */
    private inner class OtaActivityCallbacks : android.app.Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            resumedActivities++
            resumedActivity = WeakReference(activity)
        }
        override fun onActivityPaused(activity: Activity) {
            // Clamped at zero so a pause without a matching resume cannot drive the counter
            // negative.
            resumedActivities = (resumedActivities - 1).coerceAtLeast(0)
            lastPausedAt = android.os.SystemClock.elapsedRealtime()
            // Cleared only when the paused activity is the recorded one, so a newer resumed
            // activity keeps its reference.
            if (resumedActivity?.get() === activity) resumedActivity = null
        }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** Экран сейчас активен (между onResume и onPause). */
    private fun playerOnScreen() = resumedActivities > 0

    // ───────────────────────── вход ─────────────────────────

    /**
     * Предложение обновления с ядра. null или неприменимая версия — идущее скачивание отменяется.
     * При [auto] = false ничего не запускается: идущее скачивание отменяется, если это не ручное
     * обновление той же версии.
     */
    @Synchronized
    fun onOffer(update: PlayerUpdate?, auto: Boolean = true) {
        // Stored before any check, so forceUpdate later acts on the latest offer; a null offer
        // clears it.
        lastOffer = update
        val rebooted = installOnStart
        installOnStart = false
        // Сразу после старта (см. OtaPolicy.installOnStart) версия ставится как ручное обновление.
        if (rebooted && auto && update != null && forceUpdate() == null) {
            // forceUpdate returned null, so the forced launch is running; if it refused, control
            // falls through to the normal path.
            Timber.i("OTA %s: installing right after start", update.versionName)
            return
        }
        // Captured before any cancel below, so it describes the job that existed on entry.
        val busy = job?.isActive == true
        // An inapplicable offer stops a download or countdown, but never a committed session,
        // whose result must still arrive.
        if (update == null || !OtaPolicy.isApplicable(update, BuildConfig.VERSION_CODE, Build.VERSION.SDK_INT)) {
            if (job?.isActive == true && _state.value !is OtaState.Installing) {
                job?.cancel()
                reset()
            }
            return
        }
        // Non-auto offers start nothing; a running job survives only when it is the forced update
        // of this same version.
        if (!auto) {
            if (forcedCode != update.versionCode) {
                if (job?.isActive == true && _state.value !is OtaState.Installing) {
                    job?.cancel()
                    reset()
                }
            }
            return
        }
        // Installing outlasts the job: the committed session keeps its target until its result
        // arrives, so no other version replaces it.
        if (_state.value is OtaState.Installing) return
        // Не трогаем скачивание той же версии, которое уже идёт.
        if (busy && target?.versionCode == update.versionCode) return
        // The block time comes from fail (now plus backoff) or onWindowNotShown (Long.MAX_VALUE,
        // i.e. never again automatically); forceUpdate removes it.
        if (System.currentTimeMillis() < prefs.getLong(blockedKey(update.versionCode), 0)) return
        // A different version was downloading, so it is dropped in favour of the new offer.
        if (busy) job?.cancel()
        launch(update)
    }

    /**
     * Ручное обновление из кабинета: снимает кулдаун и счётчик попыток и запускает установку
     * последнего предложения без отсрочки выкатки. Возвращает причину отказа или null.
     */
    @Synchronized
    fun forceUpdate(): String? {
        // Read once so the checks and the launch below use the same offer even if onOffer runs
        // concurrently.
        val offer = lastOffer
        val refusal = OtaPolicy.forceRefusal(
            offer,
            BuildConfig.VERSION_CODE,
            Build.VERSION.SDK_INT,
            BuildConfig.OTA_ENABLED,
            _state.value is OtaState.Installing,
        )
        if (refusal != null) return refusal
        if (offer == null) return null
        // Clearing attempts restarts the backoff from the first attempt; clearing the block lets
        // later auto offers through.
        prefs.edit().remove(blockedKey(offer.versionCode)).remove("attempts_${offer.versionCode}").apply()
        job?.cancel()
        launch(offer, forced = true)
        Timber.i("OTA %s: forced from the cabinet", offer.versionName)
        return null
    }

    /** Пометка «перезапуск запрошен»: учитывается при следующем запуске в [OtaPolicy.installOnStart]. */
    fun onRestartRequested() {
        // commit writes synchronously, so the flag is on disk before a restart can end the
        // process.
        prefs.edit().putBoolean(KEY_RESTART_REQUESTED, true).commit()
    }

    // ───────────────────────── контур ─────────────────────────

    private fun launch(update: PlayerUpdate, forced: Boolean = false) {
        target = update
        // forcedCode is cleared on every non-forced launch; process compares it with the version
        // to skip the rollout delay.
        forcedCode = update.versionCode.takeIf { forced }
        job = scope.launch {
            try {
                process(update)
            } catch (e: CancellationException) {
                // Cancellation from onOffer or forceUpdate is not a failure and must not count as
                // an attempt.
                throw e
            } catch (e: Throwable) {
                // Exceptions without a message are reported by class name.
                fail(update, e.message ?: e.javaClass.simpleName)
            }
        }
    }

    private suspend fun process(update: PlayerUpdate) {
        _state.value = OtaState.Preparing(update.versionName)

        // Автовыкатка разносит момент старта по устройствам; ручное обновление идёт сразу.
        val delayMs = if (forcedCode == update.versionCode) 0L else dueAt(update) - System.currentTimeMillis()
        if (delayMs > 0) {
            Timber.i("OTA %s: start in %d s", update.versionName, delayMs / 1000)
            delay(delayMs)
        }

        val apk = download(update)
        verify(apk, update)

        // Без разрешения на установку ждём, пока его выдадут.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            _state.value = OtaState.NeedsPermission(update.versionName)
            pendingError = "OTA ${update.versionName}: нет разрешения на установку обновлений"
            // Polls every PERMISSION_POLL_MS; delay keeps the loop cancellable, so a new offer can
            // end the wait.
            while (!context.packageManager.canRequestPackageInstalls()) {
                delay(PERMISSION_POLL_MS)
            }
        }

        // On Android 12 and later the session asks for no user action, so the countdown shows the
        // coming install before it happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (left in OtaPolicy.COUNTDOWN_SEC downTo 1) {
                _state.value = OtaState.Countdown(update.versionName, left)
                delay(1000)
            }
        }

        // Set before install, so onOffer arriving mid-commit cannot cancel the session.
        _state.value = OtaState.Installing(update.versionName)
        install(apk, update)
    }

    /** Когда пора скачать эту версию: первое появление + отсрочка выкатки. */
    private fun dueAt(update: PlayerUpdate): Long {
        // Stored per version and kept across restarts, so the rollout delay counts from the first
        // offer, not from each launch.
        val key = "first_seen_${update.versionCode}"
        val seen = prefs.getLong(key, 0)
        val first = if (seen > 0) {
            seen
        } else {
            System.currentTimeMillis().also { prefs.edit().putLong(key, it).apply() }
        }
        // The device seed and version feed OtaPolicy, giving each device its own offset within the
        // rollout window.
        return first + OtaPolicy.rolloutDelayMs(deviceSeed(), update.versionCode, update.rolloutMinutes)
    }

    /** Стабильное зерно устройства для жеребьёвки выкатки. */
    private fun deviceSeed(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: Build.MODEL

    // ───────────────────────── скачивание ─────────────────────────

    /** Скачать APK (с докачкой), сверить размер и SHA-256, вернуть готовый файл. */
    private suspend fun download(update: PlayerUpdate): File {
        dir.mkdirs()
        // The finished file and the partial one share the version code, so a restarted download
        // resumes the same file.
        val final = File(dir, "${update.versionCode}.apk")
        val tmp = File(dir, "${update.versionCode}.apk.part")

        // Уборка: прочие файлы каталога не нужны.
        dir.listFiles()?.filter { it != final && it != tmp }?.forEach { it.delete() }

        // A finished file of the right length is reused without download or hash; verify still
        // checks package and version.
        if (final.length() == update.sizeBytes) return final

        // Свободного места нужно вдвое больше размера APK.
        StorageProbe.freeMb()?.let { freeMb ->
            if (freeMb * 1024 * 1024 < update.sizeBytes * 2) {
                error("мало места: свободно $freeMb МБ")
            }
        }

        // Bytes already on disk from an earlier attempt; this is the resume offset.
        val done = if (tmp.exists()) tmp.length() else 0L
        // A partial file longer than the APK cannot be resumed and is dropped.
        if (done > update.sizeBytes) {
            tmp.delete()
        }

        // runInterruptible lets job cancellation interrupt the blocking execute and copy.
        runInterruptible {
            val request = Request.Builder()
                .url(update.url)
                .apply { if (done in 1 until update.sizeBytes) header("Range", "bytes=$done-") }
                .build()
            // Range is sent only when 1 ≤ done < size; with 3000 of 10000 bytes on disk it asks
            // for bytes=3000-.
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("загрузка APK: HTTP ${response.code}")
                // A server that ignores Range answers 200, and the file is then rewritten from the
                // start instead of appended.
                val resumed = response.code == HTTP_PARTIAL
                val body = response.body ?: error("загрузка APK: пустой ответ")
                // При ответе 206 дописываем в конец уже скачанной части.
                FileOutputStream(tmp, resumed).use { out ->
                    body.byteStream().use { it.copyTo(out, bufferSize = 64 * 1024) }
                }
            }
        }

        // A short file is kept as .part, so the next attempt resumes from its length.
        if (tmp.length() != update.sizeBytes) {
            error("размер APK ${tmp.length()} вместо ${update.sizeBytes}")
        }
        val digest = OtaPolicy.sha256Hex(tmp)
        // The offered hash is lowercased before comparison; a mismatch deletes the partial file so
        // the next attempt starts over.
        if (digest != update.sha256.lowercase()) {
            tmp.delete()
            error("контрольная сумма APK не совпала")
        }
        // The rename happens only after both checks, so a file with the final name has passed size
        // and hash.
        if (!tmp.renameTo(final)) error("не удалось сохранить APK")

        Timber.i("OTA %s: downloaded %d bytes", update.versionName, final.length())
        return final
    }

    /** Имя пакета и versionCode скачанного APK должны совпасть с ожидаемыми. */
    private fun verify(apk: File, update: PlayerUpdate) {
        // Flags 0 ask only for basic package info from the archive, enough for name and version
        // code.
        val info = context.packageManager.getPackageArchiveInfo(apk.path, 0)
        if (info == null) {
            apk.delete()
            error("APK не читается")
        }
        if (info.packageName != context.packageName) {
            apk.delete()
            error("в APK пакет ${info.packageName}, ожидался ${context.packageName}")
        }
        // PackageInfoCompat reads the long version code on every API level.
        val versionCode = PackageInfoCompat.getLongVersionCode(info)
        if (versionCode != update.versionCode.toLong()) {
            apk.delete()
            error("в APK версия $versionCode, ожидалась ${update.versionCode}")
        }
    }

    /** Записать APK в сессию PackageInstaller и закоммитить её; при ошибке сессия бросается. */
    private fun install(apk: File, update: PlayerUpdate) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Binds the session to this app's package, so the installer rejects an APK for another
        // package.
        params.setAppPackageName(context.packageName)
        params.setSize(apk.length())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later this asks the installer to proceed without a prompt where it
            // allows that.
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        val sessionId = installer.createSession(params)
        try {
            installer.openSession(sessionId).use { session ->
                FileInputStream(apk).use { input ->
                    session.openWrite("player.apk", 0, apk.length()).use { out ->
                        input.copyTo(out, 64 * 1024)
                        // fsync makes sure the written bytes are persisted before commit.
                        session.fsync(out)
                    }
                }
                // The install result is broadcast to OtaInstallReceiver with the version code
                // attached.
                val intent = Intent(context, OtaInstallReceiver::class.java)
                    .putExtra(EXTRA_VERSION_CODE, update.versionCode)
                // The installer adds status extras to the intent, which needs a mutable
                // PendingIntent on Android 12 and later; FLAG_UPDATE_CURRENT refreshes the extras.
                val flags = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0) or
                    PendingIntent.FLAG_UPDATE_CURRENT
                // Using the session id as request code gives each session its own PendingIntent.
                session.commit(PendingIntent.getBroadcast(context, sessionId, intent, flags).intentSender)
            }
            // Recorded only after commit succeeded, so the fallback and result paths see a live
            // session.
            pendingApk = apk
            pendingSession = sessionId
            Timber.i("OTA %s: session %d committed", update.versionName, sessionId)
        } catch (e: Throwable) {
            // Abandoning is best effort; the rethrow reaches launch's catch and is counted by
            // fail.
            runCatching { installer.abandonSession(sessionId) }
            throw e
        }
    }

    /**
     * Показать окно подтверждения сессии. Если окно не запустилось или не появилось на экране —
     * установка через системный установщик; без ответа за [CONFIRM_TIMEOUT_MS] сессия бросается.
     */
    fun requestConfirmation(sessionId: Int, confirm: android.content.Intent) {
        // Replaces any earlier watcher so two timeouts never race for the same session.
        confirmTimeout?.cancel()
        confirmTimeout = scope.launch {
            // Настройка в Settings.Global велит сразу идти через системный установщик.
            if (OtaPolicy.forceViewer(settingForceViewer())) {
                Timber.i("OTA: session window skipped by %s", FORCE_VIEWER_SETTING)
                installViaViewer(sessionId); return@launch
            }
            // Taken just before the window starts, so a pause after this moment can be attributed
            // to it.
            val offeredAt = android.os.SystemClock.elapsedRealtime()
            val wasOnScreen = playerOnScreen()
            if (!startOnScreen(confirm)) {
                installViaViewer(sessionId); return@launch
            }
            delay(OtaPolicy.WINDOW_CHECK_MS)
            // Only a definite false switches to the fallback; null means the check could not
            // decide, and the timeout wait goes on.
            if (OtaPolicy.confirmationWindowShown(wasOnScreen, offeredAt, lastPausedAt) == false) {
                Timber.w("OTA: session window was not shown, trying the system installer")
                installViaViewer(sessionId); return@launch
            }
            // Waits out the rest, so the total from start to abandon is CONFIRM_TIMEOUT_MS, five
            // minutes.
            delay(CONFIRM_TIMEOUT_MS - OtaPolicy.WINDOW_CHECK_MS)
            // Сессия всё ещё наша — ответа так и не пришло.
            if (pendingSession == sessionId) {
                // Treated as an aborted install, which routes through onInstallResult and so
                // through fail and its backoff.
                runCatching { context.packageManager.packageInstaller.abandonSession(sessionId) }
                onInstallResult(sessionId, PackageInstaller.STATUS_FAILURE_ABORTED,
                    "установку не подтвердили на экране")
                bringPlayerToFront()
            }
        }
    }

    /** Подстановка системного установщика, если он среди обработчиков интента. */
    private fun toSystemInstaller(viewer: android.content.Intent): android.content.Intent {
        // MATCH_DEFAULT_ONLY lists only activities that an implicit ACTION_VIEW start could reach.
        val resolved = context.packageManager.queryIntentActivities(
            viewer, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY,
        )
        // Each handler becomes a pair of package name and whether it is a system app, the input
        // OtaPolicy chooses from.
        val handlers = resolved.map { it.activityInfo.packageName to ((it.activityInfo.applicationInfo.flags and
            android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) }
        // With no system installer chosen, the intent goes out unchanged and the chooser or
        // default handler decides.
        val chosen = OtaPolicy.systemInstaller(handlers) ?: return viewer
        val activity = resolved.first { it.activityInfo.packageName == chosen }.activityInfo
        Timber.i("OTA: system installer %s", activity.name)
        return viewer.setClassName(activity.packageName, activity.name)
    }

    /**
     * Запасной путь: сессия бросается, тот же APK открывается системным установщиком.
     * Итог такой установки знает только система.
     */
    private suspend fun installViaViewer(sessionId: Int) {
        // The session is claimed under the instance lock; if onInstallResult or another fallback
        // already claimed it, nothing is done.
        val update = synchronized(this) {
            if (pendingSession != sessionId) return
            pendingSession = null
            target ?: return
        }
        runCatching { context.packageManager.packageInstaller.abandonSession(sessionId) }
        // Null when the APK is gone, which is handled below like a window that was never shown.
        val viewer = pendingApk?.takeIf { it.exists() }?.let { apk ->
            val uri = androidx.core.content.FileProvider
                .getUriForFile(context, "${context.packageName}.ota", apk)
            // FLAG_GRANT_READ_URI_PERMISSION — установщику нужен доступ на чтение к content:// ссылке.
            android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(uri, APK_MIME)
                .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .let { toSystemInstaller(it) }
        }
        // Taken before the window starts, for the same pause check as in requestConfirmation.
        val offeredAt = android.os.SystemClock.elapsedRealtime()
        val wasOnScreen = playerOnScreen()
        if (viewer == null) { onWindowNotShown(update); return }
        if (!startOnScreen(viewer)) { onWindowNotShown(update); return }
        // Пометка переживает перезапуск процесса после установки.
        prefs.edit().putInt(KEY_VIA_VIEWER, update.versionCode).commit()
        Timber.i("OTA %s: system installer requested", update.versionName)
        delay(OtaPolicy.WINDOW_CHECK_MS)
        if (OtaPolicy.confirmationWindowShown(wasOnScreen, offeredAt, lastPausedAt) == false) {
            // The window did not cover the player, so the marker is withdrawn and the version is
            // blocked for good.
            prefs.edit().remove(KEY_VIA_VIEWER).apply(); onWindowNotShown(update); return
        }
        delay(CONFIRM_TIMEOUT_MS - OtaPolicy.WINDOW_CHECK_MS)
        // After the timeout the marker is dropped; if the install had happened, the process would
        // have restarted and init would have read it.
        prefs.edit().remove(KEY_VIA_VIEWER).apply()
        // Identity check: a reset or a newer launch in the meantime means this outcome no longer
        // applies.
        if (target === update) {
            fail(update, "установку не подтвердили на экране (системный установщик)")
            bringPlayerToFront()
        }
    }

    /**
     * Runs on the main thread; a resumed activity starts the window in the player's task,
     * otherwise the application context needs FLAG_ACTIVITY_NEW_TASK.
     */
    private suspend fun startOnScreen(intent: android.content.Intent): Boolean {
        return kotlinx.coroutines.withContext(
            kotlinx.coroutines.Dispatchers.Main,
        ) {
            val activity = resumedActivity?.get()
            runCatching {
                if (activity != null) activity.startActivity(intent)
                else context.startActivity(intent.addFlags(
                    android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
            }.onFailure { Timber.w(it, "OTA: install window start failed") }.isSuccess
        }
    }

    /** Вернуть плеер на передний план. */
    private fun bringPlayerToFront() {
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one
        // over a leftover installer window.
        context.startActivity(
            android.content.Intent(context, net.evnedex.idesk.MainActivity::class.java)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                    android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
        )
    }

    /**
     * Any failure to read the global setting counts as unset.
     */
    private fun settingForceViewer(): String? = runCatching {
        android.provider.Settings.Global.getString(context.contentResolver, FORCE_VIEWER_SETTING)
    }.getOrNull()

    /** Итог установки по сессии. */
    @Synchronized
    fun onInstallResult(sessionId: Int, status: Int, message: String?) {
        // Ignores results for sessions that are not the current one, including ones already handed
        // to the fallback.
        if (pendingSession != sessionId) return
        pendingSession = null
        // Stops the watcher so it cannot abandon or fail a session that already has a result.
        confirmTimeout?.cancel()
        val update = target ?: return

        // Success only resets; the running process is expected to be replaced by the new version.
        if (status == PackageInstaller.STATUS_SUCCESS) {
            Timber.i("OTA %s: installed", update.versionName)
            reset()
        } else {
            fail(update, "установка: ${message ?: "код $status"}")
        }
    }

    /** Окно установки не показано ни одним способом — эту версию больше не предлагать. */
    @Synchronized
    private fun onWindowNotShown(update: PlayerUpdate) {
        // Identity check so a stale fallback cannot block a version started later.
        if (target !== update) return
        // Long.MAX_VALUE makes onOffer's time check always true, so only forceUpdate can retry
        // this version.
        prefs.edit().putLong(blockedKey(update.versionCode), Long.MAX_VALUE).apply()
        pendingError = "OTA ${update.versionName}: окно установки не показано на экране (оба способа) — обновите плеер вручную: player.example/download"
        Timber.w("OTA %s: confirmation window was not shown, no retries for this version", update.versionName)
        reset()
    }

    @Synchronized
    private fun fail(update: PlayerUpdate, reason: String) {
        // Attempts count per version across restarts; the block time grows with them through
        // OtaPolicy.retryDelayMs.
        val attemptsKey = "attempts_${update.versionCode}"
        val attempts = prefs.getInt(attemptsKey, 0) + 1
        prefs.edit()
            .putInt(attemptsKey, attempts)
            .putLong(blockedKey(update.versionCode), System.currentTimeMillis() + OtaPolicy.retryDelayMs(attempts))
            .apply()
        pendingError = "OTA ${update.versionName}: $reason"
        Timber.w("OTA %s failed (%d): %s", update.versionName, attempts, reason)
        reset()
    }

    /**
     * Leaves pendingSession alone; only the result and fallback paths clear it.
     */
    private fun reset() {
        target = null
        pendingApk = null
        forcedCode = null
        _state.value = OtaState.Idle
    }

    /**
     * Key shared by onOffer, forceUpdate, fail and onWindowNotShown for the per-version block
     * time.
     */
    private fun blockedKey(versionCode: Int) = "blocked_until_$versionCode"

    companion object {
        /** Код версии в интенте результата сессии. */
        const val EXTRA_VERSION_CODE = "ota_version_code"

        /**
         * Partial Content, the reply to a Range request that appends to the partial file.
         */
        private const val HTTP_PARTIAL = 206
        private const val PREFS = "ota"

        /** Сколько ждём ответа на экране перед уборкой сессии. */
        private const val CONFIRM_TIMEOUT_MS = 5 * 60 * 1000L

        private const val KEY_RESTART_REQUESTED = "restart_requested"
        private const val KEY_VIA_VIEWER = "via_viewer"
        /**
         * Global setting read by settingForceViewer; OtaPolicy.forceViewer decides from its value
         * whether to skip the session window.
         */
        private const val FORCE_VIEWER_SETTING = "idesk_ota_force_viewer"
        private const val APK_MIME = "application/vnd.android.package-archive"
        private const val PERMISSION_POLL_MS = 5_000L
    }
}
