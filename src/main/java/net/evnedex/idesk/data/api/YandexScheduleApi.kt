/*
 * Wraps two GET calls to the transport schedule service as HttpClient extensions, one for railway
 * stations and one for airports. Both build the same query from an event type, a station code and
 * a date, and decode the reply as a BaseResponse holding a YandexScheduleResponse.
 */
package net.evnedex.idesk.data.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.ContentType
import io.ktor.http.appendEncodedPathSegments
import io.ktor.http.contentType
import java.time.LocalDateTime
import net.evnedex.core.data.model.BaseResponse
import net.evnedex.idesk.data.model.yandex_schedule.YandexScheduleResponse
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.toString

suspend fun HttpClient.transportScheduleRailway(
    type: EventType,
    stationId: String,
    time: LocalDateTime = LocalDateTime.now(),
) = get {
    url {
        appendEncodedPathSegments("/api/v1/services/transport_schedule/railway")
        // Only date fields reach the query, so the default now() asks for the current day's
        // schedule.
        parameters.append("date", time.toString("yyyy-MM-dd"))
        // The enum constant's name is sent in lower case, so renaming a constant changes the value
        // sent.
        parameters.append("type", type.name.lowercase())
        parameters.append("railway_code", stationId)
    }
    contentType(ContentType.Application.Json)
}.body<BaseResponse<YandexScheduleResponse>>()

suspend fun HttpClient.transportScheduleAirport(
    type: EventType,
    stationId: String,
    time: LocalDateTime = LocalDateTime.now(),
) = get {
    url {
        appendEncodedPathSegments("/api/v1/services/transport_schedule/airport")
        parameters.append("date", time.toString("yyyy-MM-dd"))
        parameters.append("type", type.name.lowercase())
        // Same query as the railway call, except that the station code goes under the airport_code
        // key.
        parameters.append("airport_code", stationId)
    }
    contentType(ContentType.Application.Json)
}.body<BaseResponse<YandexScheduleResponse>>()
