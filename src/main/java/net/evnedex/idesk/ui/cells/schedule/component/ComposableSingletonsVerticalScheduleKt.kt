/*
 * Offers two previews of VerticalSchedule over the preview board, each passing a clock lambda that
 * returns the current time on every call.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDateTime
import net.evnedex.core.ext.now
import net.evnedex.idesk.domain.model.yandex_schedule.EventType

object ComposableSingletonsVerticalScheduleKt {
    /**
     * Passes a null type together with a page label.
     */
    @JvmField
    val splitSchedulePreview: @Composable () -> Unit = {
        VerticalSchedule(previewBoard(), type = null, pageLabel = "2 / 3") { LocalDateTime.now() }
    }

    /**
     * Fixes the type to Departure and passes no page label.
     */
    @JvmField
    val departureSchedulePreview: @Composable () -> Unit = {
        VerticalSchedule(previewBoard(), type = EventType.Departure, pageLabel = null) { LocalDateTime.now() }
    }
}
