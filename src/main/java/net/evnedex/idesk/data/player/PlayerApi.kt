/*
 * Wraps each device endpoint as an extension on a shared HttpClient, so everything except the
 * path, headers and body comes from how the caller set up that client. Every request is built
 * inside a lambda passed to playerCall, which runs it once and turns status codes and exceptions
 * into a PlayerResult instead of throwing. The player helper adds each endpoint path, and JSON
 * endpoints set the content type before the body. content also carries the ETag between calls: the
 * caller passes the last tag back in, and a 304 reply becomes NotModified.
 */
package net.evnedex.idesk.data.player

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType

import java.util.concurrent.CancellationException

import net.evnedex.core.data.model.BaseResponse
import net.evnedex.idesk.player.PlaybackBatch
import net.evnedex.idesk.player.journal.JournalEvent

// Device-to-server API. Each function performs one HTTP call and maps
// the outcome to [PlayerResult].

private fun HttpRequestBuilder.player(path: String) {
    // The path is appended as already encoded text, after any path the request URL already holds.
    url { appendEncodedPathSegments("/api/v2/player/$path") }
}

/**
 * Runs [request] and maps the response to [PlayerResult]: 304 becomes
 * [PlayerResult.NotModified], 2xx becomes [PlayerResult.Success] with the
 * [BaseResponse] data, anything else becomes [PlayerResult.Failure] with the
 * parsed error body and Retry-After. Cancellation is rethrown, other errors
 * become [PlayerResult.NetworkError].
 */
internal suspend inline fun <reified T> playerCall(
    request: () -> HttpResponse,
): PlayerResult<T> = try {
    val response = request()
    val code = response.status.value
    // This is checked before the 2xx range, so other 3xx codes, such as 302, fall through to the
    // Failure branch.
    if (code == HttpStatusCode.NotModified.value) {
        PlayerResult.NotModified
    } else if (code in 200..299) {
        // A 2xx whose body does not decode as BaseResponse throws here and ends up as NetworkError
        // through the generic catch below.
        val body: BaseResponse<T> = response.call.body()
        PlayerResult.Success(code, body.data)
    } else {
        // runCatching keeps a non-JSON or empty error body from becoming a NetworkError, and the
        // Failure then just has a null code and message.
        val error = runCatching { response.call.body<PlayerErrorBody>() }.getOrNull()
        // Only a delay in whole seconds parses, so an HTTP-date Retry-After value becomes null.
        val retryAfter = response.headers[HttpHeaders.RetryAfter]?.toLongOrNull()
        PlayerResult.Failure(code, error?.code, error?.message, retryAfter)
    }
} catch (e: CancellationException) {
    // This is caught ahead of Exception so coroutine cancellation propagates instead of being
    // reported as a network error.
    throw e
} catch (e: Exception) {
    PlayerResult.NetworkError(e)
}

suspend fun HttpClient.pairingStart(
    serialNumber: String,
    fcmToken: String?,
): PlayerResult<PairingStartResponse> = playerCall {
    post {
        player("pairing/start")
        contentType(ContentType.Application.Json)
        setBody(PairingStartRequest(serialNumber, fcmToken))
    }
}

suspend fun HttpClient.pairingStatus(
    pairingId: String,
    secret: String,
): PlayerResult<PairingStatusResponse> = playerCall {
    get {
        // The id goes in the path and the secret in a custom header, so the secret stays out of
        // the URL.
        player("pairing/$pairingId")
        header("X-Pairing-Secret", secret)
    }
}

suspend fun HttpClient.heartbeat(request: HeartbeatRequest): PlayerResult<HeartbeatResponse> =
    playerCall {
        post {
            player("heartbeat")
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

suspend fun HttpClient.content(etag: String?): PlayerResult<ContentFetch> {
    // This is captured through also because playerCall returns only the mapped result, and it is
    // set for every response received, including a 304.
    var responseEtag: String? = null
    val result: PlayerResult<PlayerContentResponse> = playerCall {
        get {
            player("content")
            // Sending the stored tag lets the server answer 304, which playerCall maps to
            // NotModified without decoding a body.
            if (etag != null) header(HttpHeaders.IfNoneMatch, etag)
        }.also { responseEtag = it.headers[HttpHeaders.ETag] }
    }
    // A 2xx with null data becomes a Failure carrying "Empty content", so a Success here always
    // holds a ContentFetch with data, and the other three cases pass through unchanged.
    return when (result) {
        is PlayerResult.Success -> result.data?.let { data ->
            PlayerResult.Success(result.status, ContentFetch(data, responseEtag))
        } ?: PlayerResult.Failure(result.status, null, "Empty content")
        is PlayerResult.NotModified -> result
        is PlayerResult.Failure -> result
        is PlayerResult.NetworkError -> result
    }
}

suspend fun HttpClient.ticker(): PlayerResult<TickerResponse> = playerCall {
    get { player("ticker") }
}

suspend fun HttpClient.uploadScreenshot(
    jpeg: ByteArray,
    commandId: Long?,
): PlayerResult<ScreenshotResponse> = playerCall {
    // The command_id field is sent only when it is non-null, so with commandId null the form holds
    // just the JPEG part.
    val parts = formData {
        append("screenshot", jpeg, Headers.build {
            append(HttpHeaders.ContentType, "image/jpeg")
            append(HttpHeaders.ContentDisposition, "filename=\"screen.jpg\"")
        })
        if (commandId != null) append("command_id", commandId.toString())
    }
    // Ktor sends this form as a multipart POST, and the block only sets the path.
    submitFormWithBinaryData(
        formData = parts,
        block = { player("screenshot") },
    )
}

suspend fun HttpClient.playbackStart(boardId: Long, cellIds: List<Long>): PlayerResult<Unit> =
    playerCall {
        post {
            player("playback/start")
            contentType(ContentType.Application.Json)
            setBody(PlaybackStartRequest(boardId, cellIds))
        }
    }

suspend fun HttpClient.playbackStop(): PlayerResult<Unit> = playerCall {
    // No body or content type is needed for this call.
    post { player("playback/stop") }
}

suspend fun HttpClient.playbackMediaBatch(batch: PlaybackBatch): PlayerResult<Unit> =
    playerCall {
        post {
            player("playback/media-batch")
            contentType(ContentType.Application.Json)
            setBody(batch)
        }
    }

suspend fun HttpClient.sendEvents(events: List<JournalEvent>): PlayerResult<Unit> = playerCall {
    post {
        player("events")
        contentType(ContentType.Application.Json)
        setBody(JournalEventsRequest(events))
    }
}

suspend fun HttpClient.uploadLogs(zip: ByteArray, commandId: Long?): PlayerResult<Unit> =
    playerCall {
        val parts = formData {
            append("archive", zip, Headers.build {
                append(HttpHeaders.ContentType, "application/zip")
                append(HttpHeaders.ContentDisposition, "filename=\"logs.zip\"")
            })
            // The same optional command_id rule as the screenshot upload applies here.
            if (commandId != null) append("command_id", commandId.toString())
        }
        submitFormWithBinaryData(
            formData = parts,
            block = { player("logs") },
        )
    }
