/*
 * Formats the current time as 24-hour "HH:mm" in the default locale and shows it in a
 * TimeComponent padded by 16dp.
 */
package net.evnedex.idesk.ui.widget.time

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun TimeWidgetLambda() {
    // The clock is read on each composition without remember, so the shown text updates only when
    // this function recomposes.
    val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().time)
    TimeComponent(
        Modifier.padding(16.dp),
        time,
    )
}
