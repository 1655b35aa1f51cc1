/*
 * Provides fixed composable previews of the schedule table: a header for the Plane transport type
 * and an odd row filled with a sample schedule entity. Each lambda is created once, stored in a
 * field of the object, and can be invoked wherever a composable is expected.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDateTime
import net.evnedex.core.ext.now
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType
import net.evnedex.idesk.domain.model.yandex_schedule.YandexScheduleScheduleEntity

object ComposableSingletonsTableKt {
    @JvmField
    val planeTableHeaderPreview: @Composable () -> Unit = {
        TableHeader(transportType = TransportType.Plane)
    }

    /**
     * Both time arguments call LocalDateTime.now() separately when the lambda runs, so they can
     * differ slightly and change on every recomposition.
     */
    @JvmField
    val oddTableItemPreview: @Composable () -> Unit = {
        TableItem(
            isOdd = true,
            schedule = YandexScheduleScheduleEntity(
                "030Ч",
                "Калининград — Москва",
                "РЖД/ФПК",
                "Airbus 333",
                LocalDateTime.now(),
                LocalDateTime.now(),
                ""
            )
        )
    }
}
