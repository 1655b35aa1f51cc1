// Part of the stand-in player server (see StubServer.kt): a small local stand-in for runs and tests
// on this machine, not the real server. This file is the operator's side over HTTP: /admin/*,
// JSON bodies, replies in the same envelope; writes take POST or PUT. Each calls the StubServer
// method of the same name.
//
//   GET  /admin/pairings                      pending pairings (code, serial_number, expires_at)
//   POST /admin/pairings/bind                 {"code":"123456","name"?:"Холл"} -> {"device_id","token"}
//   GET  /admin/devices                       devices with their assignments
//   POST /admin/devices                       {"name"?} -> {"device_id","token"} (a device without pairing)
//   POST /admin/devices/{id}/revoke
//   POST /admin/devices/{id}/content          {"broadcast":{...}|null,"settings":{...}}
//   POST /admin/devices/{id}/timezone         {"timezone":"Europe/Moscow","utc_offset_sec"?:10800}
//   POST /admin/devices/{id}/commands         {"type":"screenshot","payload"?:{...}} -> {"id"}
//   POST /admin/devices/{id}/preview          {"seconds":60,"interval_sec"?:7}
//   POST /admin/devices/{id}/support          {"seconds":600}
//   GET  /admin/commands/{id}                 the command, delivered_at and the device's result
//   POST /admin/account                       {"blocked":true|false}
//   POST /admin/config                        {"heartbeat_interval_sec"?,"pairing_poll_interval_sec"?,"pairing_lifetime_sec"?}
//   POST /admin/update                        {"file":"player.apk","version_code","version_name","rollout_minutes"?,"min_sdk"?,"auto_update"?}
//   DELETE /admin/update
//   POST /admin/ticker/{board_id}             {"items":[{"type":"news","text":"..."}]}
//   POST /admin/services/weather              {"lat","lng","data":[WeatherResponse...]}
//   POST /admin/services/water                {"lat","lng","data":{"waterTemperature":..}}
//   POST /admin/services/currency             {"from","to","data":{"currency":..}}
//   POST /admin/services/transport_schedule/{railway|airport}  {"code","date","type","data":{...}}
//   PUT  /admin/media/{path}                  raw bytes stored as media/{path} -> {"url","size_bytes"}
//   GET  /admin/reports?kind=&device_id=      heartbeats, events, playback reports
//   GET  /admin/uploads?kind=&device_id=      uploaded screenshots and log archives
package net.evnedex.stubs.server

import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal fun StubServer.admin(call: Call) {
    val s = call.path.removePrefix("/admin/").trimEnd('/').split('/')
    val read = call.method == "GET"
    val write = call.method == "POST" || call.method == "PUT"
    when {
        s == listOf("pairings") && read -> call.ok(JsonArray(pendingPairings().map {
            buildJsonObject {
                put("pairing_id", it.pairingId)
                put("code", it.code)
                put("serial_number", it.serialNumber)
                put("expires_at", iso(it.expiresAt))
            }
        }))
        s == listOf("pairings", "bind") && write -> {
            val body = call.jsonObject()
            call.ok(deviceRef(bind(body.need("code", JsonObject::string), body.string("name"))))
        }
        s == listOf("devices") && read -> call.ok(devices())
        s == listOf("devices") && write -> {
            val body = call.json() as? JsonObject ?: JsonObject(emptyMap())
            call.ok(deviceRef(createDevice(body.string("name"))))
        }
        s.size == 3 && s[0] == "devices" && write -> {
            val id = s[1].toLongOrNull() ?: throw HttpError(404, "Нет устройства ${s[1]}", "NOT_FOUND")
            deviceAction(call, id, s[2])
        }
        s.size == 2 && s[0] == "commands" && read ->
            call.ok(command(s[1].toLongOrNull() ?: throw HttpError(404, "Нет команды ${s[1]}", "NOT_FOUND")))
        s == listOf("account") && write -> {
            setAccountBlocked(call.jsonObject().need("blocked", JsonObject::bool))
            call.ok()
        }
        s == listOf("config") && write -> {
            val body = call.jsonObject()
            body.int("heartbeat_interval_sec")?.let { heartbeatIntervalSec = it }
            body.int("pairing_poll_interval_sec")?.let { pairingPollIntervalSec = it }
            body.long("pairing_lifetime_sec")?.let { pairingLifetimeSec = it }
            call.ok()
        }
        s == listOf("update") && call.method == "DELETE" -> {
            withdrawUpdate()
            call.ok()
        }
        s == listOf("update") && write -> {
            val body = call.jsonObject()
            offerUpdate(
                fileName = body.need("file", JsonObject::string),
                versionCode = body.need("version_code", JsonObject::int),
                versionName = body.need("version_name", JsonObject::string),
                rolloutMinutes = body.int("rollout_minutes") ?: 0,
                minSdk = body.int("min_sdk"),
                autoUpdate = body.bool("auto_update") ?: true,
            )
            call.ok(synchronized(this) { update!! })
        }
        s.size == 2 && s[0] == "ticker" && write -> {
            val board = s[1].toLongOrNull() ?: throw HttpError(404, "Нет табло ${s[1]}", "NOT_FOUND")
            setTicker(board, call.jsonObject().need("items", JsonObject::array))
            call.ok()
        }
        s.firstOrNull() == "services" && write -> {
            val body = call.jsonObject()
            when (val service = s.drop(1).joinToString("/")) {
                "weather" -> setWeather(body.need("lat", JsonObject::double), body.need("lng", JsonObject::double),
                    body.need("data", JsonObject::array))
                "water" -> setWater(body.need("lat", JsonObject::double), body.need("lng", JsonObject::double),
                    body.need("data", JsonObject::obj))
                "currency" -> setCurrency(body.need("from", JsonObject::string), body.need("to", JsonObject::string),
                    body.need("data", JsonObject::obj))
                "transport_schedule/railway", "transport_schedule/airport" -> setTransportSchedule(
                    service.substringAfter('/'), body.need("code", JsonObject::string),
                    body.need("date", JsonObject::string), body.need("type", JsonObject::string),
                    body.need("data", JsonObject::obj))
                else -> throw HttpError(404, "Нет такой службы: $service", "NOT_FOUND")
            }
            call.ok()
        }
        s.size >= 2 && s[0] == "media" && write -> {
            val relative = call.decodedPath.removePrefix("/admin/media/")
            val file = File(mediaDir, relative).canonicalFile
            if (!file.path.startsWith(mediaDir.canonicalPath + File.separator)) {
                throw HttpError(422, "Путь вне папки media", "VALIDATION")
            }
            file.parentFile.mkdirs()
            file.writeBytes(call.body)
            call.ok(buildJsonObject {
                put("url", mediaUrl(relative))
                put("size_bytes", file.length())
            })
        }
        s == listOf("reports") && read -> {
            val device = call.query["device_id"]?.toLongOrNull()
            call.ok(JsonArray(reports(call.query["kind"]).filter { device == null || it.deviceId == device }.map { it.toJson() }))
        }
        s == listOf("uploads") && read -> {
            val device = call.query["device_id"]?.toLongOrNull()
            call.ok(JsonArray(uploads(call.query["kind"]).filter { device == null || it.deviceId == device }.map { it.toJson() }))
        }
        else -> throw HttpError(404, "Нет такого пути: ${call.method} ${call.path}", "NOT_FOUND")
    }
}

private fun StubServer.deviceAction(call: Call, id: Long, action: String) {
    when (action) {
        "revoke" -> revoke(id)
        "content" -> {
            val body = call.jsonObject()
            assignContent(id, body.obj("broadcast"), body.obj("settings") ?: JsonObject(emptyMap()))
        }
        "timezone" -> {
            val body = call.jsonObject()
            setTimeZone(id, body.string("timezone"), body.int("utc_offset_sec"))
        }
        "commands" -> {
            val body = call.jsonObject()
            val commandId = queueCommand(id, body.need("type", JsonObject::string), body.obj("payload") ?: JsonObject(emptyMap()))
            return call.ok(buildJsonObject { put("id", commandId) })
        }
        "preview" -> {
            val body = call.jsonObject()
            setPreview(id, body.need("seconds", JsonObject::long), body.int("interval_sec") ?: 7)
        }
        "support" -> setSupport(id, call.jsonObject().need("seconds", JsonObject::long))
        else -> throw HttpError(404, "Нет действия $action", "NOT_FOUND")
    }
    call.ok()
}

private fun StubServer.deviceRef(token: String) = buildJsonObject {
    put("device_id", deviceId(token))
    put("token", token)
}
