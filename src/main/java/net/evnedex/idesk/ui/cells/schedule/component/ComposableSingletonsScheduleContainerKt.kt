/*
 * Keeps reusable composable lambdas for ScheduleContainer: an Arrival preview and a content block
 * that emits nothing.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import net.evnedex.idesk.domain.model.yandex_schedule.EventType

object ComposableSingletonsScheduleContainerKt {
    @JvmField
    val arrivalContainerPreview: @Composable () -> Unit = {
        ScheduleContainer(type = EventType.Arrival)
    }

    /**
     * Adds no children, so a column given this content stays empty.
     */
    @JvmField
    val emptyContainerContent: @Composable ColumnScope.() -> Unit = {

    }

}
