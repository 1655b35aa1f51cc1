/*
 * Holds a ready-made composable that renders HorizontalSchedule for the preview board with a page
 * label and a clock reading the current time.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDateTime
import net.evnedex.core.ext.now

object ComposableSingletonsHorizontalScheduleKt {
    @JvmField
    val horizontalSchedulePreview: @Composable () -> Unit = {
        HorizontalSchedule(previewBoard(), "1 / 3") { LocalDateTime.now() }
    }
}
