/*
 * Fetches the timezone list with a GET request and turns the body into a BaseResponse whose
 * payload is left as Any, so callers must cast or inspect it themselves.
 */
package net.evnedex.idesk.data.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType

import net.evnedex.core.data.model.BaseResponse

suspend fun HttpClient.getAllTimezones(
): BaseResponse<Any> {
    val builder = HttpRequestBuilder().apply {
        url {
            appendEncodedPathSegments("api/timezone")
        }
        contentType(ContentType.Application.Json)
        method = HttpMethod.Get
    }
    return HttpStatement(builder, this).execute().call.body()
}
