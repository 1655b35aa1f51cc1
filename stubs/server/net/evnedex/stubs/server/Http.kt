// Part of the stand-in player server (see StubServer.kt): a small local stand-in for runs and tests
// on this machine, not the real server. This file holds the HTTP plumbing: the reply envelope,
// multipart bodies and files served with Range.
package net.evnedex.stubs.server

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.io.RandomAccessFile
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/** A request that can't be served as asked; answered with [status] and the app's error body. */
class HttpError(val status: Int, message: String, val code: String? = null) : Exception(message)

/** One request/response exchange. */
internal class Call(private val exchange: HttpExchange) {
    val method: String = exchange.requestMethod.uppercase()

    // Taken from the request target as sent: java.net.URI would read a leading `//api` as a host name.
    private val target = exchange.requestURI.toString().substringBefore('#')

    /** The path with doubled slashes joined (the app may send `//api/...`). */
    val path: String = target.substringBefore('?').replace(Regex("/{2,}"), "/")

    /** [path] with %-escapes decoded, for file names. */
    val decodedPath: String = URLDecoder.decode(path.replace("+", "%2B"), Charsets.UTF_8)

    val query: Map<String, String> = target.substringAfter('?', "").split('&')
        .filter { it.isNotEmpty() }
        .associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), Charsets.UTF_8) to
                URLDecoder.decode(pair.substringAfter('=', ""), Charsets.UTF_8)
        }

    val body: ByteArray by lazy { exchange.requestBody.readBytes() }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun queryParam(name: String): String =
        query[name]?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "Нет параметра $name", "VALIDATION")

    /** The body as JSON; an empty body is JSON null. */
    fun json(): JsonElement =
        if (body.isEmpty()) JsonNull
        else runCatching { Json.parseToJsonElement(body.toString(Charsets.UTF_8)) }
            .getOrElse { throw HttpError(400, "Тело запроса — не JSON", "VALIDATION") }

    fun jsonObject(): JsonObject =
        json() as? JsonObject ?: throw HttpError(422, "Ожидался объект JSON", "VALIDATION")

    /** Answers `{"success":true,"message":...,"data":...}`. */
    fun ok(data: JsonElement = JsonNull, message: String? = null, headers: Map<String, String> = emptyMap()) =
        sendJson(200, envelope(true, message, data), headers)

    /** Answers the app's error body `{"success":false,"message":...,"code":...}`. */
    fun fail(status: Int, message: String, code: String? = null) =
        sendJson(status, buildJsonObject {
            put("success", false)
            put("message", message)
            if (code != null) put("code", code)
        })

    fun sendJson(status: Int, json: JsonElement, headers: Map<String, String> = emptyMap()) {
        val bytes = json.toString().toByteArray()
        headers.forEach { (k, v) -> exchange.responseHeaders.set(k, v) }
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun sendEmpty(status: Int, headers: Map<String, String> = emptyMap()) {
        headers.forEach { (k, v) -> exchange.responseHeaders.set(k, v) }
        exchange.sendResponseHeaders(status, -1)
        exchange.close()
    }

    /** Sends [file], or the part a `Range: bytes=a-b` header asks for (206 + Content-Range). */
    fun sendFile(file: File) {
        val length = file.length()
        var from = 0L
        var to = length - 1
        var status = 200
        val range = header("Range")?.trim()?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it) }
        if (range != null) {
            val (start, end) = range.destructured
            if (start.isEmpty()) {
                from = (length - (end.toLongOrNull() ?: 0)).coerceAtLeast(0)
            } else {
                from = start.toLong()
                if (end.isNotEmpty()) to = minOf(end.toLong(), length - 1)
            }
            if (from >= length || from > to) {
                return sendEmpty(416, mapOf("Content-Range" to "bytes */$length"))
            }
            status = 206
            exchange.responseHeaders.set("Content-Range", "bytes $from-$to/$length")
        }
        exchange.responseHeaders.set("Accept-Ranges", "bytes")
        exchange.responseHeaders.set(
            "Content-Type",
            URLConnection.guessContentTypeFromName(file.name) ?: when (file.extension.lowercase()) {
                "apk" -> "application/vnd.android.package-archive"
                "mp4" -> "video/mp4"
                "webp" -> "image/webp"
                else -> "application/octet-stream"
            },
        )
        val count = to - from + 1
        if (method == "HEAD" || count <= 0) {
            exchange.responseHeaders.set("Content-Length", count.coerceAtLeast(0).toString())
            return sendEmpty(status)
        }
        exchange.sendResponseHeaders(status, count)
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(from)
            exchange.responseBody.use { out ->
                val buffer = ByteArray(64 * 1024)
                var left = count
                while (left > 0) {
                    val n = raf.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    left -= n
                }
            }
        }
    }

    /** The `multipart/form-data` parts of the body, by name. */
    fun parts(): Map<String, Part> = parseMultipart(header("Content-Type"), body)
}

internal fun envelope(success: Boolean, message: String?, data: JsonElement) = buildJsonObject {
    put("success", success)
    put("message", message)
    put("data", data)
}

/** One part of a multipart body. */
internal class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = bytes.toString(Charsets.UTF_8)
}

/**
 * Splits a `multipart/form-data` body at its boundary (taken from the Content-Type). A part may
 * carry more than one Content-Disposition line (the app's client adds `filename=` on its own line);
 * their parameters are joined.
 */
internal fun parseMultipart(contentType: String?, body: ByteArray): Map<String, Part> {
    val boundary = contentType?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
        ?.substringAfter('=')?.trim('"')
        ?: throw HttpError(422, "Ожидалось multipart/form-data", "VALIDATION")
    val crlf = "\r\n".toByteArray()
    val delimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
    // A leading CRLF makes the first delimiter look like the others.
    val data = crlf + body
    val parts = mutableMapOf<String, Part>()
    var at = data.indexOf(delimiter, 0)
    while (at >= 0) {
        val start = at + delimiter.size
        if (start + 1 < data.size && data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte()) break
        val headersEnd = data.indexOf("\r\n\r\n".toByteArray(), start)
        if (headersEnd < 0) break
        val next = data.indexOf(delimiter, headersEnd + 4)
        if (next < 0) break
        val params = mutableMapOf<String, String>()
        var partType: String? = null
        String(data, start, headersEnd - start, Charsets.UTF_8).split("\r\n").forEach { line ->
            val name = line.substringBefore(':').trim().lowercase()
            val value = line.substringAfter(':', "").trim()
            if (name == "content-disposition") {
                value.split(';').map { it.trim() }.filter { '=' in it }.forEach {
                    params[it.substringBefore('=').trim().lowercase()] = it.substringAfter('=').trim().trim('"')
                }
            } else if (name == "content-type") {
                partType = value
            }
        }
        val name = params["name"]
        if (name != null) {
            parts[name] = Part(name, params["filename"], partType, data.copyOfRange(headersEnd + 4, next))
        }
        at = next
    }
    return parts
}

private fun ByteArray.indexOf(pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..size - pattern.size) {
        for (j in pattern.indices) if (this[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

private val isoMillis = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

/** ISO-8601 in UTC with milliseconds, e.g. `2025-07-02T10:00:00.000Z`. */
internal fun iso(instant: Instant): String = isoMillis.format(instant)

internal fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

internal fun sha256Hex(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
        val buffer = ByteArray(64 * 1024)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            digest.update(buffer, 0, n)
        }
    }
    return digest.digest().joinToString("") { "%02x".format(it) }
}

// Field readers for JSON objects an operator or a device sends.
internal fun JsonObject.prim(key: String): JsonPrimitive? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }
internal fun JsonObject.string(key: String): String? = prim(key)?.contentOrNull
internal fun JsonObject.long(key: String): Long? = prim(key)?.longOrNull
internal fun JsonObject.int(key: String): Int? = prim(key)?.longOrNull?.toInt()
internal fun JsonObject.double(key: String): Double? = prim(key)?.doubleOrNull
internal fun JsonObject.bool(key: String): Boolean? = prim(key)?.booleanOrNull
internal fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
internal fun <T> JsonObject.need(key: String, read: JsonObject.(String) -> T?): T =
    read(key) ?: throw HttpError(422, "Нет поля $key", "VALIDATION")
internal fun JsonObject.array(key: String): JsonArray? = this[key] as? JsonArray
