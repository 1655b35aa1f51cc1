/*
 * Runs a fixed set of device health checks covering network, clock, storage, permissions,
 * playback, updates and uptime, and packs them into one JSON report whose summary is the worst
 * status found. `run` moves to the IO dispatcher and, under one 15-second limit, calls `collect`.
 * `collect` appends each check to a shared mutable list through the `add` extension. Each check
 * block returns a status/value pair, or null to skip that check, and a thrown exception becomes a
 * warn entry. `toJson` then adds the summary, a timestamp and the app version, and the threshold
 * helpers map raw numbers to ok, warn or error.
 */
package net.evnedex.idesk.player.journal

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.time.Instant
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import net.evnedex.idesk.BuildConfig
import net.evnedex.idesk.player.Autostart
import net.evnedex.idesk.player.AutostartState
import net.evnedex.idesk.player.HomeScreen
import net.evnedex.idesk.player.HomeStatus
import net.evnedex.idesk.player.StorageProbe
import okhttp3.OkHttpClient
import okhttp3.Request

internal object Diagnostics {
    /** Общий лимит времени на прогон всех проверок. */
    private const val TIMEOUT_MS = 15_000L
    /**
     * The comparison is strict, so exactly 1000 ms is still ok and 1001 ms is warn.
     */
    private const val LATENCY_WARN_MS = 1_000L
    /**
     * Skew is compared by absolute value, so a clock that is ahead and one that is behind are
     * judged alike: more than 2 minutes is warn, more than 10 minutes is error.
     */
    private const val SKEW_WARN_MS = 2 * 60 * 1_000L
    private const val SKEW_ERROR_MS = 10 * 60 * 1_000L
    /**
     * Free space below 500 MB is warn and below 200 MB is error; for example, 350 MB is warn and
     * 150 MB is error.
     */
    private const val DISK_WARN_MB = 500L
    private const val DISK_ERROR_MB = 200L

    /** Худшая проверка: error важнее warn, warn важнее ok. */
    fun summary(checks: List<DiagnosticCheck>): String = when {
        // An empty list contains neither error nor warn, so it yields "ok".
        checks.any { it.status == "error" } -> "error"
        checks.any { it.status == "warn" } -> "warn"
        else -> "ok"
    }

    /** Отчёт диагностики: сводка, время сбора, версия приложения и список проверок. */
    fun toJson(checks: List<DiagnosticCheck>, collectedAt: String): JsonObject = JsonObject(
        mapOf(
            "summary" to JsonPrimitive(summary(checks)),
            "collected_at" to JsonPrimitive(collectedAt),
            "app_version" to JsonPrimitive(BuildConfig.VERSION_NAME),
            "checks" to JsonArray(checks.map { it.toJson() }),
        )
    )

    /** Собирает все проверки на IO-потоке с общим лимитом времени. */
    suspend fun run(context: Context, apiBaseUrl: String, http: OkHttpClient, inputs: DiagnosticsInputs): JsonObject {
        return withContext(Dispatchers.IO) {
            val checks = mutableListOf<DiagnosticCheck>()
            // withTimeoutOrNull gives null when the limit is hit, and the comparison with true
            // turns that into false. Checks appended before that point stay in the shared list,
            // and the timeout warning goes after them.
            val finished = withTimeoutOrNull(TIMEOUT_MS) {
                collect(context, apiBaseUrl, http, inputs, checks)
                true
            } == true
            if (!finished) {
                checks += DiagnosticCheck(
                    id = "diagnostics.timeout",
                    group = "diagnostics",
                    status = "warn",
                    title = "Диагностика",
                    value = "не уложилась в ${TIMEOUT_MS / 1_000} с, часть проверок пропущена",
                )
            }
            // The collection time is the current UTC instant in ISO-8601 text.
            toJson(checks, Instant.now().toString())
        }
    }

    /** Каждая проверка изолирована: упавший системный вызов понижает статус, не рушит весь отчёт. */
    @Suppress("TooGenericExceptionCaught")
    private fun MutableList<DiagnosticCheck>.add(
        id: String,
        category: String,
        title: String,
        block: () -> Pair<String, String>?,
    ) {
        // Catching Throwable means any failure, errors included, becomes a warn entry naming only
        // the exception's simple class name.
        val result = try {
            block()
        } catch (e: Throwable) {
            Pair("warn", "проверка не удалась: ${e.javaClass.simpleName}")
        }
        // A null result drops the check from the report entirely rather than recording it.
        result?.let { (status, value) ->
            add(DiagnosticCheck(id = id, group = category, status = status, title = title, value = value))
        }
    }

    /**
     * Checks appear in the report in this order. Some steps block on DNS resolution and an HTTP
     * request, which is why `run` calls this on Dispatchers.IO.
     */
    @Suppress("CyclomaticComplexMethod") // плоский перечень проверок, ветвления — статусы
    private fun collect(
        context: Context,
        apiBaseUrl: String,
        http: OkHttpClient,
        inputs: DiagnosticsInputs,
        out: MutableList<DiagnosticCheck>,
    ) {
        // A URL without a host leaves an empty string, which is then passed on to the resolve
        // check.
        val host = Uri.parse(apiBaseUrl).host ?: ""
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        out.add("network.interface", "network", "Сеть") {
            // Missing link properties for the active network are reported as error, since there is
            // no usable connection.
            val props = cm.getLinkProperties(cm.activeNetwork)
                ?: return@add ("error" to "нет активной сети")
            // Only IPv4 addresses are listed; IPv6 ones are dropped, and the rest are joined with
            // ", ".
            val ipv4 = props.linkAddresses.map { it.address }
                .filterIsInstance<Inet4Address>()
                .joinToString { it.hostAddress ?: "" }
            val iface = props.interfaceName ?: "?"
            // With no IPv4 address, the value reads like "wlan0, нет IPv4".
            val addr = ipv4.ifEmpty { "нет IPv4" }
            "ok" to "$iface, $addr"
        }
        out.add("network.dns", "network", "DNS") {
            // Returning null here omits the DNS check, so a missing network is reported only once,
            // by the interface check.
            val props = cm.getLinkProperties(cm.activeNetwork) ?: return@add null
            val servers = props.dnsServers.joinToString { it.hostAddress ?: "" }
            // privateDnsServerName is available only from API 28, so older systems report no
            // private DNS.
            val privateDns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                props.privateDnsServerName
            } else {
                null
            }
            // An empty server list is only warn, because the value still shows "не заданы".
            val status = if (servers.isEmpty()) "warn" else "ok"
            status to ((servers.ifEmpty { "не заданы" }) + (privateDns?.let { ", частный DNS $it" } ?: ""))
        }
        out.add("network.api_resolve", "network", "Адрес сервера") {
            // runCatching turns a resolution failure into null, so it is reported as error rather
            // than as the generic warn from `add`.
            val addrs = runCatching { InetAddress.getAllByName(host) }.getOrNull()
            if (addrs.isNullOrEmpty()) {
                "error" to "$host не разрешается"
            } else {
                "ok" to "$host → " + addrs.joinToString { it.hostAddress ?: "" }
            }
        }
        out.add("network.api_latency", "network", "Ответ сервера") {
            val ms = latencyMs(http, apiBaseUrl)
            // No response at all maps to error through latencyStatus.
            latencyStatus(ms) to (ms?.let { "$it мс" } ?: "нет ответа")
        }
        out.add("network.proxy", "network", "Прокси") {
            val global = Settings.Global.getString(context.contentResolver, Settings.Global.HTTP_PROXY)
                ?.takeUnless { it.isBlank() || it == ":0" }
            val proxy = global ?: cm.defaultProxy?.let { "${it.host}:${it.port}" }
            if (proxy == null) "ok" to "нет" else "warn" to "задан прокси $proxy"
        }
        out.add("network.vpn", "network", "VPN") {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            // If capabilities are null, the safe call yields null, which is not true, so the
            // result is ok.
            if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
                "warn" to "активен VPN"
            } else {
                "ok" to "нет"
            }
        }

        out.add("time.skew", "time", "Часы") {
            // A null skew means no comparison with the server has happened yet.
            val skew = inputs.clockSkewMs
            if (skew == null) {
                "warn" to "нет сверки с сервером"
            } else {
                // Integer division truncates: -150000 ms shows as "-150 с" and is warn, because
                // 150 s exceeds 120 s but not 600 s.
                skewStatus(skew) to ("расхождение ${skew / 1_000} с" + if (inputs.clockSynced) "" else ", не сверены")
            }
        }
        out.add("time.zone", "time", "Часовой пояс") {
            "ok" to TimeZone.getDefault().id
        }

        out.add("storage.ram", "storage", "Оперативная память") {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // getMemoryInfo fills the fresh MemoryInfo in place, and the byte counts are divided
            // by 1048576 to give MB.
            val info = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
            val status = if (info.lowMemory) "warn" else "ok"
            status to ("свободно ${info.availMem / 1_048_576L} из ${info.totalMem / 1_048_576L} МБ" + if (info.lowMemory) ", мало памяти" else "")
        }
        out.add("storage.disk", "storage", "Диск") {
            val freeMb = StorageProbe.freeMb()
            if (freeMb == null) "warn" to "нет данных" else diskStatus(freeMb) to "свободно $freeMb МБ"
        }
        out.add("storage.media_cache", "storage", "Кэш медиа") {
            // A missing directory makes listFiles return null, which orEmpty turns into zero files
            // and 0 MB. Only the directory's direct entries are counted.
            val files = File(context.filesDir, "media_cache").listFiles().orEmpty()
            val bytes = files.sumOf { it.length() }
            "ok" to "${files.size} ${plural(files.size, "файл", "файла", "файлов")}, ${bytes / 1_048_576L} МБ"
        }

        out.add("permissions.overlay", "permissions", "Поверх других окон") {
            when {
                // When overlay permission is missing, it is warn from API 29 upward and ok below
                // that.
                Settings.canDrawOverlays(context) -> "ok" to "разрешено"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> "warn" to
                    "не разрешено: автозапуск после включения не сработает"
                else -> "ok" to "не разрешено (на Android 9 и ниже не требуется)"
            }
        }
        // canRequestPackageInstalls exists only from API 26, so on older systems this check is
        // absent from the report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            out.add("permissions.install", "permissions", "Установка обновлений") {
                if (context.packageManager.canRequestPackageInstalls()) {
                    "ok" to "разрешена"
                } else {
                    "warn" to "не разрешена: обновление по сети остановится на подтверждении"
                }
            }
        }
        out.add("permissions.home", "permissions", "Главный экран") {
            // The else branch covers every HomeStatus other than Player and NotChosen, and reports
            // it as another app.
            when (HomeScreen.status(context)) {
                HomeStatus.Player -> "ok" to "плеер"
                HomeStatus.NotChosen -> "warn" to "не выбран"
                else -> "warn" to "другое приложение"
            }
        }
        out.add("permissions.autostart", "permissions", "Автозапуск") {
            // Of the three autostart states, only None is error.
            when (Autostart.state(context)) {
                AutostartState.Home -> "ok" to "плеер — главный экран"
                AutostartState.Boot -> "ok" to "запасной запуск после включения"
                AutostartState.None -> "error" to "не запустится без человека"
            }
        }

        out.add("playback.content", "playback", "Контент") {
            val expected = inputs.serverContentVersion
            val applied = inputs.appliedContentVersion
            when {
                expected == null -> "warn" to "трансляция не назначена"
                // Both versions are shown as their first 8 characters. Any mismatch, including
                // nothing applied yet, is warn.
                applied == expected -> "ok" to "применена версия ${expected.take(8)}"
                else -> "warn" to "на экране ${applied?.take(8) ?: "ничего"}, на сервере ${expected.take(8)}"
            }
        }
        out.add("playback.last_error", "playback", "Последняя ошибка") {
            // A recorded last error turns the check to warn and shows its text as the value.
            inputs.lastError?.let { "warn" to it } ?: ("ok" to "нет")
        }

        out.add("update.version", "update", "Версия плеера") {
            "ok" to "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}), канал ${BuildConfig.CHANNEL}, " +
                "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        }
        out.add("update.ota", "update", "Обновление по сети") {
            val note = inputs.otaOffer?.let { ", предложена $it" }.orEmpty()
            // Only the "needs_permission" state is warn; every other state string is reported as
            // ok.
            val status = if (inputs.otaState == "needs_permission") "warn" else "ok"
            status to (inputs.otaState + note)
        }
        // Uptime is shown in whole hours, truncated; for example, 5400000 ms gives "1 ч".
        out.add("system.uptime", "system", "Работает без перезагрузки") {
            "ok" to "${SystemClock.elapsedRealtime() / 3_600_000} ч"
        }
    }

    fun latencyStatus(ms: Long?): String = when {
        ms == null -> "error"
        ms > LATENCY_WARN_MS -> "warn"
        else -> "ok"
    }

    fun skewStatus(skewMs: Long): String = when {
        abs(skewMs) > SKEW_ERROR_MS -> "error"
        abs(skewMs) > SKEW_WARN_MS -> "warn"
        else -> "ok"
    }

    fun diskStatus(freeMb: Long): String = when {
        freeMb < DISK_ERROR_MB -> "error"
        freeMb < DISK_WARN_MB -> "warn"
        else -> "ok"
    }

    /** Время ответа на GET корня API в мс или null, если запрос не удался. */
    @Suppress("TooGenericExceptionCaught")
    private fun latencyMs(http: OkHttpClient, apiBaseUrl: String): Long? {
        // The derived client caps the whole call and the connect step at 5 seconds each, leaving
        // the passed-in client's own settings untouched.
        val client = http.newBuilder()
            .callTimeout(5, TimeUnit.SECONDS)
            .connectTimeout(5, TimeUnit.SECONDS)
            .build()
        val start = SystemClock.elapsedRealtime()
        return try {
            // Trailing slashes are trimmed and exactly one is added back, so a base ending in
            // "api//" is requested as "api/".
            val request = Request.Builder().url("${apiBaseUrl.trimEnd('/')}/").get().build()
            // Any HTTP status counts as a response, and use closes the response after the code is
            // read.
            client.newCall(request).execute().use { it.code } // важен сам факт ответа, не код
            // The measured time runs from before the call until its response has been received and
            // closed.
            SystemClock.elapsedRealtime() - start
        } catch (e: Throwable) {
            null
        }
    }

    /** 1 файл / 2 файла / 5 файлов. */
    fun plural(n: Int, one: String, few: String, many: String): String {
        // Russian plural rules: 11–14 take the many form, and otherwise the last digit decides.
        // For example, 21 gives "файл", 23 gives "файла", 12 gives "файлов" and 25 gives "файлов".
        val mod10 = n % 10
        val mod100 = n % 100
        return when {
            mod100 in 11..14 -> many
            mod10 == 1 -> one
            mod10 in 2..4 -> few
            else -> many
        }
    }
}
