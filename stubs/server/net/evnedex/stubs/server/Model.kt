// Part of the stand-in player server (see StubServer.kt): a small local stand-in for runs and tests
// on this machine, not the real server. This file holds what the stand-in keeps.
package net.evnedex.stubs.server

import java.io.File
import java.time.Instant
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A pairing a device started; [deviceId] is set once an operator binds its [code]. */
internal class Pairing(
    val id: String,
    val secret: String,
    val code: String,
    val serialNumber: String?,
    val expiresAt: Instant,
) {
    var deviceId: Long? = null
}

/** A pairing waiting for an operator, as the operator sees it. */
data class PendingPairing(val pairingId: String, val code: String, val serialNumber: String?, val expiresAt: Instant)

/** A command for a device: handed out in one heartbeat, its result comes back in a later one. */
internal class Command(
    val id: Long,
    val deviceId: Long,
    val type: String,
    val payload: JsonObject,
    val createdAt: Instant,
) {
    var deliveredAt: Instant? = null
    var result: JsonObject? = null

    fun toJson() = buildJsonObject {
        put("id", id)
        put("device_id", deviceId)
        put("type", type)
        put("payload", payload)
        put("created_at", iso(createdAt))
        put("delivered_at", deliveredAt?.let(::iso))
        put("result", result ?: JsonNull)
    }
}

/** A device the server knows, with what an operator assigned to it. */
internal class Device(val id: Long, var name: String, val token: String, val serialNumber: String?) {
    var revoked = false
    var broadcast: JsonObject? = null
    var settings: JsonObject = JsonObject(emptyMap())
    var settingsVersion = 0
    var timezone: String? = null
    /** The offset the operator gave with [timezone]; null = taken from the zone's rules. */
    var utcOffsetSec: Int? = null
    var previewUntil: Instant? = null
    var previewIntervalSec = 7
    var supportUntil: Instant? = null
    var lastSeenAt: Instant? = null

    /** Derived from the broadcast itself, so the same broadcast always has the same version. */
    val contentVersion: String get() = sha256Hex((broadcast ?: JsonNull).toString().toByteArray()).take(16)

    fun toJson() = buildJsonObject {
        put("id", id)
        put("name", name)
        put("token", token)
        put("serial_number", serialNumber)
        put("revoked", revoked)
        put("content_version", contentVersion)
        put("broadcast", broadcast ?: JsonNull)
        put("settings", settings)
        put("settings_version", settingsVersion)
        put("timezone", timezone)
        put("utc_offset_sec", utcOffsetSec)
        put("preview_until", previewUntil?.let(::iso))
        put("preview_interval_sec", previewIntervalSec)
        put("support_until", supportUntil?.let(::iso))
        put("last_seen_at", lastSeenAt?.let(::iso))
    }

    companion object {
        fun fromJson(o: JsonObject) = Device(o.need("id", JsonObject::long), o.need("name", JsonObject::string),
            o.need("token", JsonObject::string), o.string("serial_number")).apply {
            revoked = o.bool("revoked") ?: false
            broadcast = o.obj("broadcast")
            settings = o.obj("settings") ?: JsonObject(emptyMap())
            settingsVersion = o.int("settings_version") ?: 0
            timezone = o.string("timezone")
            utcOffsetSec = o.int("utc_offset_sec")
            previewUntil = o.string("preview_until")?.let(Instant::parse)
            previewIntervalSec = o.int("preview_interval_sec") ?: 7
            supportUntil = o.string("support_until")?.let(Instant::parse)
            lastSeenAt = o.string("last_seen_at")?.let(Instant::parse)
        }
    }
}

/**
 * Something a device sent: [kind] is "heartbeat", "event" (one journal event), "playback/start",
 * "playback/stop" or "playback/media-batch"; [body] is the JSON as received.
 */
data class Report(val deviceId: Long, val kind: String, val receivedAt: Instant, val body: JsonElement) {
    fun toJson() = buildJsonObject {
        put("device_id", deviceId)
        put("kind", kind)
        put("received_at", iso(receivedAt))
        put("body", body)
    }
}

/** A file a device uploaded ([kind] "screenshot" or "logs"), stored under the data folder. */
data class Upload(
    val deviceId: Long,
    val kind: String,
    val commandId: Long?,
    val file: File,
    val fileName: String?,
    val contentType: String?,
    val size: Long,
    val receivedAt: Instant,
) {
    fun toJson() = buildJsonObject {
        put("device_id", deviceId)
        put("kind", kind)
        put("command_id", commandId)
        put("file", file.path)
        put("file_name", fileName)
        put("content_type", contentType)
        put("size", size)
        put("received_at", iso(receivedAt))
    }
}
