/*
 * Shows the current time as an HH:mm string in a white padded row, refreshed by a coroutine loop.
 * TimeWidget keeps the text in remembered state and, once a second, either hands a setter to the
 * caller's update function or formats the time from LocalTrustedClock, falling back to system
 * time. TimeComponent only draws a given string, and nothing is drawn until the state holds a
 * nonempty value.
 */
package net.evnedex.idesk.ui.widget.time

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import net.evnedex.idesk.player.LocalTrustedClock
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.textStyle
import net.evnedex.uikit.theme.white
import timber.log.Timber

@Composable
fun TimeWidget(
  modifier: Modifier = Modifier,
  update: (((String) -> Unit) -> Unit)? = null
) {
  // Starts empty; an empty string means no time has been set yet and keeps TimeComponent hidden.
  val currentTime = remember { mutableStateOf("") }
  val clock = LocalTrustedClock.current
  val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
  // Refresh the shown time once a second, either from the external source or from the clock
  LaunchedEffect(update, clock) {
    while (true) {
      if (update != null) {
        // The caller receives a setter and may call it at once, later or not at all; each call
        // replaces the shown text with its string unchanged.
        update {
          currentTime.value = it
        }
      } else {
        // When no clock is provided, epoch millis come from System.currentTimeMillis; for example,
        // 14:05:59 local time formats to "14:05".
        val timestamp = clock?.now() ?: System.currentTimeMillis()
        currentTime.value = timeFormat.format(Date(timestamp))
      }
      delay(1000)
      Timber.d("TimeWidget | currentTime " + currentTime.value)
    }
  }

  if (currentTime.value.isNotEmpty()) {
    TimeComponent(
      modifier, currentTime.value
    )
  }
}

@Composable
fun TimeComponent(
  modifier: Modifier = Modifier,
  time: String,
) =
  Row(
    modifier = modifier
      .background(white)
      .padding(horizontal = 20.dp, vertical = 4.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    // Centres itself vertically, overriding the Row's Top alignment for this child.
    Text(
      text = time,
      modifier = Modifier.align(Alignment.CenterVertically),
      color = Color(0xFF05B5E5),
      style = textStyle(
        fontSize = 30.sp, lineHeight = 30.sp,
      ),
    )
  }

@Preview
@Composable
private fun TimeWidget_preview() {
  IdeskTheme {
    TimeWidget() {}
  }
}
