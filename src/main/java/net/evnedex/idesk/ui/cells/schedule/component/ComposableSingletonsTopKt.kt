package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.runtime.Composable
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType

object ComposableSingletonsTopKt {
    /**
     * Same station texts as lambda_2; only the orientation differs, here Vertical.
     */
    @JvmField
    val lambda_1: @Composable () -> Unit = {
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
     * The Horizontal counterpart of lambda_1, for comparing both layouts.
     */
    @JvmField
    val lambda_2: @Composable () -> Unit = {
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
