/*
 * Extension functions on HttpClient that each build a GET request to one service path, add two
 * query parameters, execute it and turn the response body into a BaseResponse of the type named in
 * the function's return type. The three functions share no state and can be called in any order
 * from a coroutine.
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
import net.evnedex.idesk.data.model.currency.CurrencyResponse
import net.evnedex.idesk.data.model.water.WaterResponse
import net.evnedex.idesk.data.model.weather.WeatherResponse

suspend fun HttpClient.getWeather(
    lat: Double, lng: Double
): BaseResponse<List<WeatherResponse>> {
    val builder = HttpRequestBuilder().apply {
        url {
            appendEncodedPathSegments("/api/v1/services/weather")

            // Coordinates are sent as Kotlin's Double.toString text, so a lat of 52.5 becomes
            // "52.5" in the query.
            parameters.append("lat", lat.toString())
            parameters.append("lng", lng.toString())
        }
        contentType(ContentType.Application.Json)
        method = HttpMethod.Get
    }
    // body() takes its target type from the declared return type, so a payload that does not fit
    // BaseResponse<List<WeatherResponse>> fails here rather than in the caller.
    return HttpStatement(builder, this).execute().call.body()
}

suspend fun HttpClient.getWater(
    lat: Double, lng: Double
): BaseResponse<WaterResponse> {
    val builder = HttpRequestBuilder().apply {
        url {
            appendEncodedPathSegments("/api/v1/services/water")

            parameters.append("lat", lat.toString())
            parameters.append("lng", lng.toString())
        }
        contentType(ContentType.Application.Json)
        method = HttpMethod.Get
    }
    return HttpStatement(builder, this).execute().call.body()
}

suspend fun HttpClient.getCurrency(
    from: String, to: String
): BaseResponse<CurrencyResponse> {
    val builder = HttpRequestBuilder().apply {
        url {
            appendEncodedPathSegments("/api/v1/services/currency")

            parameters.append("from", from)
            parameters.append("to", to)
        }
        contentType(ContentType.Application.Json)
        method = HttpMethod.Get
    }
    return HttpStatement(builder, this).execute().call.body()
}
