/*
 * Turns transport and event types into localized strings from the uikit resources. Only
 * TransportType.Plane selects airport or plane wording. Every other transport value, including
 * null in eventTitle, falls back to the railway or train strings.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType
import net.evnedex.uikit.R

/**
 * Any value other than Plane, for example a train, gives the railway heading.
 */
@Composable
fun scheduleTitle(
    transportType: TransportType
) =
    stringResource(
        if (transportType == TransportType.Plane)
            R.string.schedule_title_airport
        else
            R.string.schedule_title_railway
    )

/**
 * Arrival and Departure each choose between a plane string and a train string. A null type or any
 * other type returns an empty string, and ScheduleContainer then uppercases whatever is returned.
 */
@Composable
fun eventTitle(type: EventType?, transportType: TransportType?) =
    when (type) {
        EventType.Arrival ->
            stringResource(
                if (transportType == TransportType.Plane)
                    R.string.schedule_arrivals_plane
                else
                    R.string.schedule_arrivals_train
            )

        EventType.Departure ->
            stringResource(
                if (transportType == TransportType.Plane)
                    R.string.schedule_departures_plane
                else
                    R.string.schedule_departures_train
            )

        else -> ""
    }
