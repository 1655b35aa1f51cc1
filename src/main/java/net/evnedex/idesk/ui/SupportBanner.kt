/*
 * Shows a rounded, semi-transparent dark label with the support text until the elapsed-realtime
 * deadline `until`, then removes it. The flag is seeded from the clock when composed, and an
 * effect keyed on the same deadline sleeps out the remainder before clearing it.
 */
package net.evnedex.idesk.ui

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import net.evnedex.uikit.R
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle

@Composable
fun SupportBanner(until: Long, modifier: Modifier = Modifier) {
    // Keyed on until so a new deadline recomputes the flag; a past deadline starts hidden, with no
    // frame of text shown.
    var visible by remember(until) { mutableStateOf(until > SystemClock.elapsedRealtime()) }

    LaunchedEffect(until) {
        // Example: until 10 000 with the clock at 7 000 leaves 3 000 ms shown; at or past the
        // deadline the delay is skipped and the flag cleared at once.
        val remaining = until - SystemClock.elapsedRealtime()
        if (remaining > 0) {
            visible = true
            delay(remaining)
        }
        visible = false
    }
    if (!visible) return
    Text(
        text = stringResource(R.string.support_banner),
        modifier = modifier
            .background(Color(0xB3000000), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        style = textStyle(latoFamily, FontWeight.Bold, 14.sp, 18.sp)
    )
}

@Composable
@Preview(showBackground = true)
private fun SupportBanner_preview() {
    // Long.MAX_VALUE keeps the delay running, so the preview renders the banner.
    SupportBanner(until = Long.MAX_VALUE)
}
