/*
 * Supplies two preview composables of the Top header for a train station schedule. Each builds a
 * TopData that sets only the orientation and leaves every other field at its default. The station
 * name and type are passed through uppercase(), which ignores the device locale, so Top receives
 * the same capitalised text on any device.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.runtime.Composable
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType

object ComposableSingletonsTopKt {
    /**
     * Same station texts as horizontalTopPreview; only the orientation differs, here Vertical.
     */
    @JvmField
    val verticalTopPreview: @Composable () -> Unit = {
        Top(
            topData = TopData(
                orientation = LayoutOrientation.Vertical
            ),
            transportType = TransportType.Train,
            stationName = "Москва. Белорусский вокзал".uppercase(),
            stationType = "Расписание вокзала".uppercase()
        )
    }
    /**
     * The Horizontal counterpart of verticalTopPreview, for comparing both layouts.
     */
    @JvmField
    val horizontalTopPreview: @Composable () -> Unit = {
        Top(
            topData = TopData(
                orientation = LayoutOrientation.Horizontal
            ),
            transportType = TransportType.Train,
            stationName = "Москва. Белорусский вокзал".uppercase(),
            stationType = "Расписание вокзала".uppercase()
        )
    }
}
