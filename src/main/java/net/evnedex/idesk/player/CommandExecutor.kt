/*
 * Takes server commands from the player controller, runs each in its own coroutine, reports the
 * outcome back under the command id and writes a journal entry. A screenshot is captured on the
 * main thread, compressed to JPEG on a background dispatcher and then uploaded. A successful
 * upload reply can open a live preview window, which one loop serves until its deadline. A
 * separate loop uploads screenshots at the server-set interval while the player is paired. The
 * current activity is held weakly through attach and detach, and start must be called before any
 * command is handled.
 */
package net.evnedex.idesk.player

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.PixelCopy
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import dagger.hilt.android.qualifiers.ApplicationContext

import io.ktor.client.HttpClient

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import kotlin.coroutines.resume
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

import net.evnedex.idesk.data.player.PlayerCommand
import net.evnedex.idesk.data.player.PlayerResult
import net.evnedex.idesk.data.player.uploadLogs
import net.evnedex.idesk.data.player.uploadScreenshot
import net.evnedex.idesk.di.apiBaseUrl
import net.evnedex.idesk.player.journal.Diagnostics
import net.evnedex.idesk.player.journal.DiagnosticsInputs
import net.evnedex.idesk.player.journal.EventJournal
import net.evnedex.idesk.player.journal.LogCollector

import okhttp3.OkHttpClient

import timber.log.Timber

/**
 * Executes remote commands from the server: screenshots, log collection, diagnostics, settings,
 * content refresh, restart and OTA update.
 *
 * Screen capture uses PixelCopy on API 26+; older versions draw the decor view into a software
 * canvas and add TextureView frames by hand.
 */
@Singleton
class CommandExecutor @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("https://api.i-desk.pro") private val httpClient: HttpClient,
    private val playerController: PlayerController,
    private val contentManager: ContentManager,
    private val otaUpdater: OtaUpdater,
    private val journal: EventJournal,
    private val trustedClock: TrustedClock
) {
    /**
     * Created lazily, so the client with the trusted clock is only built when the first
     * diagnostics command runs.
     */
    private val diagnosticsHttp by lazy {
        OkHttpClient.Builder().withTrustedTime(trustedClock).build()
    }
    /**
     * Held weakly so this singleton does not keep a destroyed activity alive; when it is null,
     * capture returns no screen and settings open without an activity.
     */
    @Volatile
    private var activity: WeakReference<Activity>? = null

    /**
     * Preview end time on the elapsed-realtime clock in milliseconds; setting it to 0 makes the
     * preview loop exit at its next check.
     */
    @Volatile
    private var previewDeadline = 0L

    /**
     * Pause between preview capture starts; onPreview keeps it between 3 and 60 seconds.
     */
    @Volatile
    private var previewIntervalMs = 7_000L

    /**
     * Only read and replaced inside synchronized(this), so a second request cannot launch a second
     * preview loop while one is active.
     */
    private var previewJob: Job? = null

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun detach(activity: Activity) {
        // The identity check stops a late detach from an old activity from clearing a newer one
        // that attached after it.
        if (this.activity?.get() === activity) this.activity = null
    }

    /**
     * SupervisorJob means one failing command coroutine does not cancel the collectors or the
     * other commands.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var started = false

    fun start() {
        // Only the first call launches the collectors; later calls return here.
        if (started) return
        started = true
        scope.launch {
            // Each command runs in its own child coroutine, so a slow upload or diagnostics run
            // does not delay the commands that follow it.
            playerController.commands.collect { command ->
                scope.launch { execute(command) }
            }
        }
        scope.launch { periodicScreenshots() }
        scope.launch {
            playerController.previewRequests.collect { (durationSec, intervalSec) ->
                onPreview(durationSec, intervalSec)
            }
        }
    }

    /**
     * A user opened the screenshot view: stream frames until the window runs out. A request over
     * an active preview only moves the deadline and the interval.
     */
    private fun onPreview(durationSec: Int, intervalSec: Int) {
        // A zero or negative duration stops the preview: a running loop sees the zeroed deadline
        // and ends its while loop.
        if (durationSec <= 0) {
            previewDeadline = 0L
            return
        }
        // Example: a duration of 60 at elapsed time 100_000 ms gives a deadline of 160_000 ms.
        previewDeadline = SystemClock.elapsedRealtime() + durationSec * 1_000L
        // Example: an interval of 1 becomes 3_000 ms, 120 becomes 60_000 ms and 10 stays 10_000
        // ms.
        previewIntervalMs = intervalSec.coerceIn(MIN_PREVIEW_INTERVAL_SEC, MAX_PREVIEW_INTERVAL_SEC) * 1_000L
        synchronized(this) {
            // A running loop reads the new deadline and interval from the volatile fields on its
            // next pass; a loop is launched here only when none is active.
            if (previewJob?.isActive != true) {
                previewJob = scope.launch { previewLoop() }
            }
        }
    }

    private suspend fun previewLoop() {
        // The previous frame's upload paces the next: at least one interval between capture
        // starts, but never a bursty catch-up after a slow network stretch.
        while (
            SystemClock.elapsedRealtime() < previewDeadline &&
            playerController.linkState.value == PlayerLinkState.Paired
        ) {
            val frameStarted = SystemClock.elapsedRealtime()
            // Preview frames carry no command id, so any error is only logged, not reported.
            uploadScreenshot(commandId = null)?.let { error ->
                Timber.w("Preview: $error")
            }
            // Example: with a 7_000 ms interval, an upload taking 2_500 ms is followed by a 4_500
            // ms wait, and one taking 9_000 ms is followed by no wait.
            delay((previewIntervalMs - (SystemClock.elapsedRealtime() - frameStarted)).coerceAtLeast(0))
        }
    }

    private suspend fun execute(command: PlayerCommand) {
        Timber.d("Command ${command.id}: ${command.type}")
        when (command.type) {
            "screenshot" -> playerController.reportCommand(command.id, error = uploadScreenshot(command.id))
            "collect_logs" -> playerController.reportCommand(command.id, error = uploadLogs(command.id))
            "refresh" -> contentManager.refresh { error -> playerController.reportCommand(command.id, error) }
            "restart" -> {
                // Flush the acknowledgement before the process dies.
                playerController.reportCommand(command.id)
                // The send is forced here because killProcess further down ends the process
                // without waiting for any pending sends.
                playerController.flushNow()
                otaUpdater.onRestartRequested()
                restartPlayer()
            }
            "update" -> playerController.reportCommand(command.id, error = otaUpdater.forceUpdate())
            "diagnostics" -> runCatching { diagnostics() }
                .onSuccess { playerController.reportCommand(command.id, result = it) }
                .onFailure {
                    playerController.reportCommand(command.id, error = "Diagnostics failed: ${it.javaClass.simpleName}")
                }
            "open_settings" -> {
                // Gives null when the payload or the key is missing; runCatching also turns a
                // non-primitive value into null, so the command does not fail.
                val target = runCatching { command.payload?.get("target")?.jsonPrimitive?.content }.getOrNull()
                val error = withContext(Dispatchers.Main) {
                    // A finishing activity is passed as null, so the settings screen opens from
                    // the application context instead.
                    SystemSettings.open(context, activity?.get()?.takeUnless { it.isFinishing }, target)
                }
                playerController.reportCommand(command.id, error = error)
            }
            else -> playerController.reportCommand(command.id, "Unsupported command: ${command.type}")
        }
        // Runs after the report for every type except restart, whose branch ends the process
        // before reaching this line.
        journal.log("command.${command.type}", data = mapOf("id" to command.id))
    }

    /** Assembles the diagnostics report from the player's live state. */
    private suspend fun diagnostics(): JsonObject = Diagnostics.run(
        context = context,
        apiBaseUrl = apiBaseUrl(),
        http = diagnosticsHttp,
        inputs = DiagnosticsInputs(
            clockSkewMs = if (trustedClock.isSynced) trustedClock.skewMs() else null,
            clockSynced = trustedClock.isSynced,
            serverContentVersion = playerController.serverContentVersion.value,
            appliedContentVersion = playerController.appliedContentVersion,
            lastError = playerController.currentError(),
            otaState = when (otaUpdater.state.value) {
                is OtaState.Idle -> "idle"
                is OtaState.Preparing -> "preparing"
                is OtaState.NeedsPermission -> "needs_permission"
                is OtaState.Countdown -> "countdown"
                is OtaState.Installing -> "installing"
            },
            otaOffer = otaUpdater.offeredVersionName
        )
    )

    /** Flushes the journal, collects its files and uploads them. Returns an error or null. */
    private suspend fun uploadLogs(commandId: Long): String? {
        // The journal is flushed first so that entries still in its buffer reach the files that
        // are collected.
        journal.flush()
        val archive = runCatching {
            // An API base URL with no parsable host gives an empty host string.
            val host = Uri.parse(apiBaseUrl()).host.orEmpty()
            LogCollector.collect(context, journal.files(), serverHost = host)
        }.getOrElse { return "Logs not collected: ${it.javaClass.simpleName}" }
        // Only Success counts as uploaded; any other result type is reported as a network failure.
        return when (val result = httpClient.uploadLogs(archive, commandId)) {
            is PlayerResult.Success -> null
            is PlayerResult.Failure -> "Logs upload failed: HTTP ${result.status}"
            else -> "Logs upload failed: network"
        }
    }

    /** Captures the screen and uploads it. Returns an error description or null on success. */
    private suspend fun uploadScreenshot(commandId: Long?): String? {
        // No attached window, a zero-size view or a failed copy all end here as the same error.
        val jpeg = capture() ?: return "Screen is not available"
        return when (val result = httpClient.uploadScreenshot(jpeg, commandId)) {
            is PlayerResult.Success -> {
                // The response may grant a live preview window.
                result.data?.let { onPreview(it.previewRemainingSec, it.previewIntervalSec) }
                // Returns null on success whether or not the reply granted a preview window.
                null
            }
            is PlayerResult.Failure -> "Upload failed: HTTP ${result.status}"
            is PlayerResult.NotModified -> null
            is PlayerResult.NetworkError -> "Upload failed: ${result.cause.message}"
        }
    }

    /**
     * Gives JPEG bytes, or null when no usable activity window exists, the decor view has no size
     * yet, or the copy failed or timed out.
     */
    private suspend fun capture(): ByteArray? {
        val bitmap = withContext(Dispatchers.Main) {
            val window = activity?.get()?.takeUnless { it.isFinishing }?.window ?: return@withContext null
            val view = window.decorView
            // The decor view has zero size before its first layout, and createBitmap rejects zero
            // dimensions.
            if (view.width == 0 || view.height == 0) return@withContext null
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val copied = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If the PixelCopy callback never arrives, the capture gives up after 5 seconds
                // and counts as failed.
                withTimeoutOrNull(5_000L) {
                    suspendCancellableCoroutine { cont ->
                        PixelCopy.request(
                            window,
                            bmp,
                            { result -> if (cont.isActive) cont.resume(result == PixelCopy.SUCCESS) },
                            Handler(Looper.getMainLooper())
                        )
                    }
                } ?: false
            } else {
                captureSoftware(view, bmp)
            }
            // Frees the bitmap when the copy fails; on success, compress takes it over and frees
            // it.
            if (copied) bmp else {
                bmp.recycle()
                null
            }
        } ?: return null
        // JPEG encoding runs on the Default dispatcher so it does not block the main thread.
        return withContext(Dispatchers.Default) { compress(bitmap) }
    }

    /** Before API 26: draw the view tree into a software canvas, plus TextureViews by hand. */
    private fun captureSoftware(root: View, bitmap: Bitmap): Boolean = try {
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // The root's screen position turns each TextureView's screen position into coordinates on
        // the canvas.
        val rootOrigin = IntArray(2).also(root::getLocationOnScreen)
        drawTextureViews(root, canvas, rootOrigin)
        true
    } catch (e: Exception) {
        Timber.w(e, "Software screen capture failed")
        false
    }

    private fun drawTextureViews(view: View, canvas: Canvas, rootOrigin: IntArray) {
        // Invisible or fully transparent views are skipped together with all their children.
        if (view.visibility != View.VISIBLE || view.alpha == 0f) return
        when (view) {
            is TextureView -> {
                // A TextureView with no frame, or one whose bitmap read throws, is skipped.
                val frame = runCatching { view.bitmap }.getOrNull() ?: return
                val origin = IntArray(2).also(view::getLocationOnScreen)
                // Example: root at (0, 24) and a 640x360 TextureView at (100, 124) give the target
                // rect (100, 100, 740, 460).
                canvas.drawBitmap(
                    frame,
                    null,
                    Rect(
                        origin[0] - rootOrigin[0],
                        origin[1] - rootOrigin[1],
                        origin[0] - rootOrigin[0] + view.width,
                        origin[1] - rootOrigin[1] + view.height
                    ),
                    null
                )
                // The frame is a separate bitmap from the view, so it is freed right after
                // drawing.
                frame.recycle()
            }
            is ViewGroup -> for (i in 0 until view.childCount) {
                drawTextureViews(view.getChildAt(i), canvas, rootOrigin)
            }
        }
    }

    /** Downscales when needed and encodes to JPEG; recycles the input bitmap. */
    private fun compress(bitmap: Bitmap): ByteArray {
        // Example: 1920x1080 gives a scale of 0.667 and an output of 1280x720; 800x600 gives a
        // scale of 1 and is left unscaled.
        val scale = min(1f, MAX_SCREENSHOT_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt(),
                (bitmap.height * scale).toInt(),
                true
            )
        } else {
            bitmap
        }
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        // The identity check stops the same bitmap from being recycled twice when no scaling took
        // place.
        if (scaled !== bitmap) scaled.recycle()
        bitmap.recycle()
        return out.toByteArray()
    }

    /** Automatic periodic screenshots at the server-set interval, no more often than every 300 s. */
    private suspend fun periodicScreenshots() {
        while (true) {
            // The interval is read again on each pass, so a server change applies from the next
            // cycle; example: 60 becomes 300 s and 600 stays 600 s.
            val intervalMs = contentManager.settings.value.screenshotIntervalSec.coerceAtLeast(MIN_SCREENSHOT_INTERVAL_SEC) * 1000L
            delay(intervalMs)
            // Both conditions are checked after the wait, so disabling screenshots or losing
            // pairing during the wait skips that upload.
            if (contentManager.settings.value.screenshotEnabled && playerController.linkState.value == PlayerLinkState.Paired) {
                uploadScreenshot(commandId = null)?.let { error -> Timber.w(error) }
            }
        }
    }

    /** Relaunches the app after a short delay, then kills the current process. */
    private fun restartPlayer() {
        // If the package has no launch intent, no relaunch is scheduled, but the process is still
        // killed.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent != null) {
            // FLAG_CANCEL_CURRENT replaces any restart intent that is still pending, so only the
            // latest one fires.
            val pending = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                .set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MS, pending)
        }
        // Finishes the activity's task stack before the process is killed.
        activity?.get()?.finishAffinity()
        Process.killProcess(Process.myPid())
    }

    private companion object {
        const val MAX_SCREENSHOT_SIDE = 1280
        const val JPEG_QUALITY = 80
        /**
         * Floor in seconds for automatic screenshots; a shorter server interval is raised to this
         * value.
         */
        const val MIN_SCREENSHOT_INTERVAL_SEC = 300
        const val MIN_PREVIEW_INTERVAL_SEC = 3
        const val MAX_PREVIEW_INTERVAL_SEC = 60
        const val RESTART_DELAY_MS = 2_000L
    }
}
