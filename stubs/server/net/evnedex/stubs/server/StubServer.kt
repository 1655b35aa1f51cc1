// A small stand-in of the player server, for runs and tests on this machine only — not the real
// server. It answers the calls the app makes (pairing, heartbeat, content, ticker, screenshot and
// log uploads, journal events, playback reports, the /api/v1/services data, media and APK files)
// from what an operator gives it, through the /admin/ HTTP endpoints (AdminRoutes.kt) or the same
// methods on this class, and keeps what the device sends for the operator to read.
// Listens on 127.0.0.1 only. In a test: StubServer.start(port, dataDir); as a program:
// java net.evnedex.stubs.server.StubServer --port 8080 --data DIR (prints its base URL).
package net.evnedex.stubs.server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.nio.file.Files
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class StubServer private constructor(
    /** media/ (files served at /media/), uploads/ (what devices upload), state.json (operator state). */
    val dataDir: File,
    port: Int,
) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService =
        Executors.newFixedThreadPool(4) { Thread(it, "stub-server").apply { isDaemon = true } }

    val baseUrl: String = http.address.address.hostAddress
        .let { host -> if (':' in host) "[$host]" else host }
        .let { host -> "http://$host:${http.address.port}" }

    /** Files here are served at `/media/<path>`: a broadcast's `media_path` "/media/a.jpg" is `mediaDir/a.jpg`. */
    val mediaDir = File(dataDir, "media")
    internal val uploadsDir = File(dataDir, "uploads")
    private val stateFile = File(dataDir, "state.json")
    private val random = SecureRandom()

    // Run settings (not saved).
    @Volatile var heartbeatIntervalSec = 60
    @Volatile var pairingPollIntervalSec = 5
    @Volatile var pairingLifetimeSec = 900L

    // State, guarded by `this`. Devices, commands and the operator's data go to state.json;
    // pairings, reports and upload records live in memory (uploaded files stay on disk).
    internal val pairings = mutableListOf<Pairing>()
    internal val devices = mutableListOf<Device>()
    internal val commands = mutableListOf<Command>()
    internal var accountBlocked = false
    internal var update: JsonObject? = null
    internal var autoUpdate = true
    internal val ticker = sortedMapOf<Long, JsonArray>()
    internal val services = mutableMapOf<String, JsonElement>()
    internal val reports = mutableListOf<Report>()
    internal val uploads = mutableListOf<Upload>()
    private var nextDeviceId = 1L
    private var nextCommandId = 1L

    init {
        mediaDir.mkdirs()
        uploadsDir.mkdirs()
        load()
        http.executor = executor
        http.createContext("/") { exchange ->
            val call = Call(exchange)
            try {
                route(call)
            } catch (e: HttpError) {
                call.fail(e.status, e.message.orEmpty(), e.code)
            } catch (e: Exception) {
                runCatching { call.fail(500, e.toString()) }
            } finally {
                exchange.close()
            }
        }
    }

    private fun route(call: Call) {
        val path = call.path
        when {
            path == "/" -> call.ok(message = "Заглушка сервера плеера")
            path.startsWith("/media/") -> serveMedia(call)
            path.startsWith("/admin/") -> admin(call)
            path.startsWith("/api/v2/player/") -> player(call)
            path.startsWith("/api/v1/services/") -> services(call)
            else -> throw HttpError(404, "Нет такого пути: $path", "NOT_FOUND")
        }
    }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    // ---- Operator side (the /admin/ endpoints call these too) ----

    @Synchronized
    fun pendingPairings(): List<PendingPairing> = pairings
        .filter { it.deviceId == null && it.expiresAt.isAfter(Instant.now()) }
        .map { PendingPairing(it.id, it.code, it.serialNumber, it.expiresAt) }

    /** Binds a pending pairing [code] to a new device; the device learns the returned token on its next poll. */
    @Synchronized
    fun bind(code: String, name: String? = null): String {
        val pairing = pairings.firstOrNull { it.code == code && it.deviceId == null && it.expiresAt.isAfter(Instant.now()) }
            ?: throw HttpError(404, "Нет ожидающей привязки с кодом $code", "NOT_FOUND")
        val device = newDevice(name, pairing.serialNumber)
        pairing.deviceId = device.id
        save()
        return device.token
    }

    /** Registers a device without the pairing screen (e.g. for a test that starts paired); returns its token. */
    @Synchronized
    fun createDevice(name: String? = null): String = newDevice(name, null).token.also { save() }

    private fun newDevice(name: String?, serialNumber: String?): Device {
        val id = nextDeviceId++
        return Device(id, name ?: "Экран $id", randomHex(32), serialNumber).also { devices += it }
    }

    @Synchronized
    fun deviceId(token: String): Long =
        devices.firstOrNull { it.token == token }?.id ?: throw HttpError(404, "Нет устройства с таким токеном", "NOT_FOUND")

    @Synchronized
    fun devices(): JsonArray = JsonArray(devices.map { it.toJson() })

    /** The device's token stops working: its calls answer 401. */
    @Synchronized
    fun revoke(deviceId: Long) {
        device(deviceId).revoked = true
        save()
    }

    /** While blocked, every device call answers 403 ACCOUNT_BLOCKED. */
    @Synchronized
    fun setAccountBlocked(blocked: Boolean) {
        accountBlocked = blocked
        save()
    }

    /**
     * Assigns a broadcast (a BroadcastResponse object, or null for "not assigned") and the device
     * settings (PlayerSettings fields). The content version follows from the broadcast; the
     * settings version goes up when the settings change.
     */
    @Synchronized
    fun assignContent(deviceId: Long, broadcast: JsonObject?, settings: JsonObject = JsonObject(emptyMap())) {
        val device = device(deviceId)
        val newSettings = JsonObject(settings - "settings_version")
        if (newSettings != device.settings) {
            device.settings = newSettings
            device.settingsVersion++
        }
        device.broadcast = broadcast
        save()
    }

    /** Sets the device's time zone; without [utcOffsetSec] the offset and next change come from the zone's rules. */
    @Synchronized
    fun setTimeZone(deviceId: Long, timezone: String?, utcOffsetSec: Int? = null) {
        if (timezone != null && utcOffsetSec == null) {
            runCatching { ZoneId.of(timezone) }.getOrElse { throw HttpError(422, "Неизвестный часовой пояс $timezone", "VALIDATION") }
        }
        device(deviceId).apply {
            this.timezone = timezone
            this.utcOffsetSec = utcOffsetSec
        }
        save()
    }

    /** Queues a command; it goes out once, in the device's next heartbeat. Returns its id. */
    @Synchronized
    fun queueCommand(deviceId: Long, type: String, payload: JsonObject = JsonObject(emptyMap())): Long {
        device(deviceId)
        val command = Command(nextCommandId++, deviceId, type, payload, Instant.now())
        commands += command
        save()
        return command.id
    }

    /** The command with its delivery time and the result the device reported (null until then). */
    @Synchronized
    fun command(commandId: Long): JsonObject =
        commands.firstOrNull { it.id == commandId }?.toJson() ?: throw HttpError(404, "Нет команды $commandId", "NOT_FOUND")

    /** The device's `command_results` entry for the command, or null while none came. */
    @Synchronized
    fun commandResult(commandId: Long): JsonObject? = commands.firstOrNull { it.id == commandId }?.result

    /** Live preview: the device sends screenshots every [intervalSec] for [seconds] from now. */
    @Synchronized
    fun setPreview(deviceId: Long, seconds: Long, intervalSec: Int = 7) {
        device(deviceId).apply {
            previewUntil = Instant.now().plusSeconds(seconds)
            previewIntervalSec = intervalSec
        }
        save()
    }

    /** Support window: the device shows its support notice for [seconds] from now. */
    @Synchronized
    fun setSupport(deviceId: Long, seconds: Long) {
        device(deviceId).supportUntil = Instant.now().plusSeconds(seconds)
        save()
    }

    /**
     * Offers the APK [fileName] (a file in [mediaDir]) as an update to every device: size and
     * SHA-256 are taken from the file, the URL is where this server serves it.
     */
    @Synchronized
    fun offerUpdate(
        fileName: String,
        versionCode: Int,
        versionName: String,
        rolloutMinutes: Int = 0,
        minSdk: Int? = null,
        autoUpdate: Boolean = true,
    ) {
        val file = mediaFile(fileName) ?: throw HttpError(404, "Нет файла $fileName в ${mediaDir.path}", "NOT_FOUND")
        update = buildJsonObject {
            put("version_code", versionCode)
            put("version_name", versionName)
            put("url", mediaUrl(fileName))
            put("size_bytes", file.length())
            put("sha256", sha256Hex(file))
            put("rollout_minutes", rolloutMinutes)
            put("min_sdk", minSdk)
        }
        this.autoUpdate = autoUpdate
        save()
    }

    @Synchronized
    fun withdrawUpdate() {
        update = null
        save()
    }

    /** Ticker items (TickerItem objects: type, text, label, temp, description, icon, from, to, rate) of a board. */
    @Synchronized
    fun setTicker(boardId: Long, items: JsonArray) {
        ticker[boardId] = items
        save()
    }

    /** Weather for a place: a list of WeatherResponse objects (dt, temp, pressure, humidity, wind_speed, wind_deg, clouds). */
    fun setWeather(lat: Double, lng: Double, items: JsonArray) = setService(weatherKey(lat, lng), items)

    /** Water for a place: `{"waterTemperature": 12.5}`. */
    fun setWater(lat: Double, lng: Double, data: JsonObject) = setService(waterKey(lat, lng), data)

    /** Rate of a currency pair: `{"currency": 81.25}`. */
    fun setCurrency(from: String, to: String, data: JsonObject) = setService(currencyKey(from, to), data)

    /**
     * A station's schedule for a date (yyyy-MM-dd) and direction ("departure" | "arrival"):
     * a YandexScheduleResponse object (date, type, station, schedules). [kind] is "railway" or "airport".
     */
    fun setTransportSchedule(kind: String, code: String, date: String, type: String, data: JsonObject) {
        if (kind != "railway" && kind != "airport") throw HttpError(422, "Вид расписания: railway или airport", "VALIDATION")
        setService(scheduleKey(kind, code, date, type), data)
    }

    @Synchronized
    private fun setService(key: String, data: JsonElement) {
        services[key] = data
        save()
    }

    /** What devices sent, oldest first; [kind] as in [Report] or null for all. */
    @Synchronized
    fun reports(kind: String? = null): List<Report> = reports.filter { kind == null || it.kind == kind }

    /** Files devices uploaded, oldest first; [kind] "screenshot", "logs" or null for all. */
    @Synchronized
    fun uploads(kind: String? = null): List<Upload> = uploads.filter { kind == null || it.kind == kind }

    // ---- Helpers shared by the routes ----

    internal fun device(deviceId: Long): Device =
        devices.firstOrNull { it.id == deviceId } ?: throw HttpError(404, "Нет устройства $deviceId", "NOT_FOUND")

    internal fun randomHex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    internal fun randomCode(): String = "%06d".format(random.nextInt(1_000_000))

    internal fun newPairing(serialNumber: String?): Pairing {
        val live = pairings.filter { it.expiresAt.isAfter(Instant.now()) && it.deviceId == null }.map { it.code }.toSet()
        var code = randomCode()
        while (code in live) code = randomCode()
        return Pairing(UUID.randomUUID().toString(), randomHex(16), code, serialNumber,
            Instant.now().plusSeconds(pairingLifetimeSec)).also { pairings += it }
    }

    /** A file under [mediaDir], or null when absent or outside it. */
    internal fun mediaFile(relative: String): File? {
        val file = File(mediaDir, relative.trimStart('/')).canonicalFile
        return file.takeIf { it.isFile && it.path.startsWith(mediaDir.canonicalPath + File.separator) }
    }

    internal fun mediaUrl(relative: String): String =
        baseUrl + "/media/" + relative.trimStart('/').split('/').joinToString("/") {
            URLEncoder.encode(it, Charsets.UTF_8).replace("+", "%20")
        }

    internal fun weatherKey(lat: Double, lng: Double) = "weather $lat $lng"
    internal fun waterKey(lat: Double, lng: Double) = "water $lat $lng"
    internal fun currencyKey(from: String, to: String) = "currency ${from.uppercase()} ${to.uppercase()}"
    internal fun scheduleKey(kind: String, code: String, date: String, type: String) =
        "transport_schedule/$kind $code $date ${type.lowercase()}"

    // ---- state.json ----

    internal fun save() {
        val state = buildJsonObject {
            put("next_device_id", nextDeviceId)
            put("next_command_id", nextCommandId)
            put("account_blocked", accountBlocked)
            put("update", update ?: JsonNull)
            put("auto_update", autoUpdate)
            putJsonArray("devices") { devices.forEach { add(it.toJson()) } }
            putJsonArray("commands") { commands.forEach { add(it.toJson()) } }
            putJsonObject("ticker") { ticker.forEach { (board, items) -> put(board.toString(), items) } }
            putJsonObject("services") { services.forEach { (key, data) -> put(key, data) } }
        }
        val tmp = File(dataDir, "state.json.tmp")
        tmp.writeText(state.toString())
        Files.move(tmp.toPath(), stateFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
    }

    private fun load() {
        if (!stateFile.isFile) return
        val state = Json.parseToJsonElement(stateFile.readText()).jsonObject
        nextDeviceId = state.long("next_device_id") ?: 1
        nextCommandId = state.long("next_command_id") ?: 1
        accountBlocked = state.bool("account_blocked") ?: false
        update = state.obj("update")
        autoUpdate = state.bool("auto_update") ?: true
        state["devices"]?.jsonArray?.forEach { devices += Device.fromJson(it.jsonObject) }
        state["commands"]?.jsonArray?.forEach {
            val o = it.jsonObject
            commands += Command(o.need("id", JsonObject::long), o.need("device_id", JsonObject::long),
                o.need("type", JsonObject::string), o.obj("payload") ?: JsonObject(emptyMap()),
                Instant.parse(o.need("created_at", JsonObject::string))).apply {
                deliveredAt = o.string("delivered_at")?.let(Instant::parse)
                result = o.obj("result")
            }
        }
        state.obj("ticker")?.forEach { (board, items) -> ticker[board.toLong()] = items.jsonArray }
        state.obj("services")?.forEach { (key, data) -> services[key] = data }
    }

    companion object {
        /** Starts a server on 127.0.0.1:[port] (0 = any free port); without [dataDir] a temporary folder is used. */
        fun start(port: Int = 0, dataDir: File? = null): StubServer {
            val dir = dataDir ?: Files.createTempDirectory("stub-server").toFile()
            dir.mkdirs()
            return StubServer(dir, port).also { it.http.start() }
        }

        /** `--port N` (or a bare number) and `--data DIR`; prints the base URL and serves until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            var port = 0
            var dataDir: File? = null
            var i = 0
            while (i < args.size) {
                when (val arg = args[i]) {
                    "--port" -> port = args[++i].toInt()
                    "--data" -> dataDir = File(args[++i])
                    else -> arg.toIntOrNull()?.let { port = it } ?: run { dataDir = File(arg) }
                }
                i++
            }
            val server = start(port, dataDir)
            println(server.baseUrl)
            System.err.println("Заглушка сервера плеера: ${server.baseUrl}, данные в ${server.dataDir.absolutePath}")
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            CountDownLatch(1).await()
        }
    }
}
