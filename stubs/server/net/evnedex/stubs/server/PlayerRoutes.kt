// Part of the stand-in player server (see StubServer.kt): a small local stand-in for runs and tests
// on this machine, not the real server. This file answers the device: /api/v2/player/*,
// /api/v1/services/* and /media/*.
package net.evnedex.stubs.server

import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

private const val PLAYER = "/api/v2/player/"

internal fun StubServer.player(call: Call) {
    val path = call.path.removePrefix(PLAYER)
    when {
        path == "pairing/start" && call.method == "POST" -> pairingStart(call)
        path.startsWith("pairing/") && call.method == "GET" -> pairingStatus(call, path.removePrefix("pairing/"))
        else -> {
            val device = authorize(call)
            when {
                path == "heartbeat" && call.method == "POST" -> heartbeat(call, device)
                path == "content" && call.method == "GET" -> content(call, device)
                path == "ticker" && call.method == "GET" -> tickerBoards(call)
                path == "screenshot" && call.method == "POST" -> upload(call, device, "screenshot", "screenshot", "jpg")
                path == "logs" && call.method == "POST" -> upload(call, device, "logs", "archive", "zip")
                path == "events" && call.method == "POST" -> events(call, device)
                path.startsWith("playback/") && call.method == "POST" &&
                    path.removePrefix("playback/") in setOf("start", "stop", "media-batch") -> {
                    record(device, path, call.json())
                    call.ok()
                }
                else -> throw HttpError(404, "Нет такого метода: ${call.method} ${call.path}", "NOT_FOUND")
            }
        }
    }
}

private fun StubServer.pairingStart(call: Call) {
    val body = call.json() as? JsonObject ?: JsonObject(emptyMap())
    val pairing = synchronized(this) { newPairing(body.string("serial_number")) }
    call.ok(buildJsonObject {
        put("pairing_id", pairing.id)
        put("pairing_secret", pairing.secret)
        put("code", pairing.code)
        put("expires_at", iso(pairing.expiresAt))
        put("poll_interval_sec", pairingPollIntervalSec)
    })
}

private fun StubServer.pairingStatus(call: Call, pairingId: String) {
    val (pairing, device) = synchronized(this) {
        val pairing = pairings.firstOrNull { it.id == pairingId }
            ?: throw HttpError(404, "Нет такой привязки", "NOT_FOUND")
        pairing to pairing.deviceId?.let { device(it) }
    }
    if (call.header("X-Pairing-Secret") != pairing.secret) {
        throw HttpError(403, "Неверный секрет привязки", "PAIRING_SECRET_INVALID")
    }
    when {
        device != null -> call.ok(buildJsonObject {
            put("status", "paired")
            put("token", device.token)
            putJsonObject("device") {
                put("id", device.id)
                put("name", device.name)
            }
        })
        pairing.expiresAt.isBefore(Instant.now()) -> throw HttpError(410, "Код привязки истёк", "PAIRING_EXPIRED")
        else -> call.ok(buildJsonObject { put("status", "pending") })
    }
}

/** The device behind `Authorization: Bearer <token>`; 401 for an unknown or revoked token, 403 while the account is blocked. */
private fun StubServer.authorize(call: Call): Device = synchronized(this) {
    val token = call.header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
    val device = devices.firstOrNull { it.token == token && !it.revoked }
        ?: throw HttpError(401, "Устройство не привязано", "UNAUTHORIZED")
    if (accountBlocked) throw HttpError(403, "Аккаунт заблокирован", "ACCOUNT_BLOCKED")
    device.lastSeenAt = Instant.now()
    device
}

private fun StubServer.record(device: Device, kind: String, body: JsonElement) = synchronized(this) {
    reports += Report(device.id, kind, Instant.now(), body)
}

private fun StubServer.heartbeat(call: Call, device: Device) {
    val body = call.jsonObject()
    val now = Instant.now()
    val data = synchronized(this) {
        record(device, "heartbeat", body)
        (body["command_results"] as? JsonArray)?.forEach { result ->
            val id = (result as? JsonObject)?.long("id")
            commands.firstOrNull { it.id == id && it.deviceId == device.id }?.result = result as JsonObject
        }
        val outgoing = commands.filter { it.deviceId == device.id && it.deliveredAt == null }
        outgoing.forEach { it.deliveredAt = now }
        val zone = zoneNow(device, now)
        buildJsonObject {
            put("server_time", iso(now))
            put("heartbeat_interval_sec", heartbeatIntervalSec)
            put("content_version", device.contentVersion)
            put("settings_version", device.settingsVersion)
            put("timezone", device.timezone)
            put("utc_offset_sec", zone?.first)
            put("next_transition_at", zone?.second)
            put("next_utc_offset_sec", zone?.third)
            putJsonArray("commands") {
                outgoing.forEach { command ->
                    add(buildJsonObject {
                        put("id", command.id)
                        put("type", command.type)
                        put("created_at", iso(command.createdAt))
                        put("payload", command.payload)
                    })
                }
            }
            put("preview_remaining_sec", remainingSec(device.previewUntil, now))
            put("preview_interval_sec", device.previewIntervalSec)
            put("support_remaining_sec", remainingSec(device.supportUntil, now))
            put("update", update ?: JsonNull)
            put("auto_update", autoUpdate)
        }.also { save() }
    }
    call.ok(data)
}

/** Offset now, the next change (ISO) and the offset after it; a fixed offset the operator gave has no changes. */
private fun zoneNow(device: Device, now: Instant): Triple<Int, String?, Int?>? {
    val name = device.timezone ?: return null
    device.utcOffsetSec?.let { return Triple(it, null, null) }
    val rules = ZoneId.of(name).rules
    val next = rules.nextTransition(now)
    return Triple(rules.getOffset(now).totalSeconds, next?.instant?.let(::iso), next?.offsetAfter?.totalSeconds)
}

private fun remainingSec(until: Instant?, now: Instant): Long =
    until?.let { Duration.between(now, it).seconds.coerceAtLeast(0) } ?: 0

private fun StubServer.content(call: Call, device: Device) {
    val (data, etag) = synchronized(this) {
        val settings = JsonObject(device.settings + ("settings_version" to JsonPrimitive(device.settingsVersion)))
        val data = buildJsonObject {
            put("content_version", device.contentVersion)
            put("settings_version", device.settingsVersion)
            put("settings", settings)
            put("broadcast", device.broadcast ?: JsonNull)
        }
        data to "\"${device.contentVersion}-${device.settingsVersion}\""
    }
    if (call.header("If-None-Match") == etag) return call.sendEmpty(304, mapOf("ETag" to etag))
    call.ok(data, headers = mapOf("ETag" to etag))
}

private fun StubServer.tickerBoards(call: Call) {
    val boards = synchronized(this) {
        JsonArray(ticker.map { (board, items) ->
            buildJsonObject {
                put("board_id", board)
                put("items", items)
            }
        })
    }
    call.ok(buildJsonObject { put("boards", boards) })
}

/** Stores the multipart file part [partName] under uploads/device-N/ and records it with its command_id. */
private fun StubServer.upload(call: Call, device: Device, kind: String, partName: String, extension: String) {
    val parts = call.parts()
    val part = parts[partName] ?: throw HttpError(422, "Нет части $partName", "VALIDATION")
    val commandId = parts["command_id"]?.text?.trim()?.toLongOrNull()
    val now = Instant.now()
    val dir = File(uploadsDir, "device-${device.id}").apply { mkdirs() }
    val file = synchronized(this) {
        val file = File(dir, "$kind-${iso(now).replace(":", "-")}-${uploads.size + 1}.$extension")
        file.writeBytes(part.bytes)
        uploads += Upload(device.id, kind, commandId, file, part.fileName, part.contentType, part.bytes.size.toLong(), now)
        file
    }
    if (kind == "screenshot") {
        val preview = synchronized(this) {
            buildJsonObject {
                put("preview_remaining_sec", remainingSec(device.previewUntil, now))
                put("preview_interval_sec", device.previewIntervalSec)
            }
        }
        call.ok(preview, message = file.name)
    } else {
        call.ok(message = file.name)
    }
}

private fun StubServer.events(call: Call, device: Device) {
    val events = call.jsonObject()["events"] as? JsonArray ?: throw HttpError(422, "Нет поля events", "VALIDATION")
    events.forEach { record(device, "event", it) }
    call.ok()
}

internal fun StubServer.services(call: Call) {
    if (call.method != "GET") throw HttpError(405, "Только GET", "METHOD_NOT_ALLOWED")
    val key = when (val path = call.path.removePrefix("/api/v1/services/")) {
        "weather" -> weatherKey(call.coordinate("lat"), call.coordinate("lng"))
        "water" -> waterKey(call.coordinate("lat"), call.coordinate("lng"))
        "currency" -> currencyKey(call.queryParam("from"), call.queryParam("to"))
        "transport_schedule/railway", "transport_schedule/airport" -> {
            val kind = path.substringAfter('/')
            scheduleKey(kind, call.queryParam("${kind}_code"), call.queryParam("date"), call.queryParam("type"))
        }
        else -> throw HttpError(404, "Нет такой службы: $path", "NOT_FOUND")
    }
    val data = synchronized(this) { services[key] }
        ?: return call.sendJson(404, envelope(false, "Нет данных", JsonNull))
    call.ok(data)
}

private fun Call.coordinate(name: String): Double =
    queryParam(name).toDoubleOrNull() ?: throw HttpError(422, "Параметр $name — не число", "VALIDATION")

internal fun StubServer.serveMedia(call: Call) {
    if (call.method != "GET" && call.method != "HEAD") throw HttpError(405, "Только GET", "METHOD_NOT_ALLOWED")
    val relative = call.decodedPath.removePrefix("/media/")
    val file = mediaFile(relative) ?: throw HttpError(404, "Нет файла $relative", "NOT_FOUND")
    call.sendFile(file)
}
