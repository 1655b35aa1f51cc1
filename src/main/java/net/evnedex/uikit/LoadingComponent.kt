/*
 * Shows a full-screen tinted overlay with a spinner and, once a total is known, a "downloaded /
 * total" counter. The caller's function receives a callback once; each call writes two remembered
 * int states, which recomposes the counter.
 */
package net.evnedex.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.evnedex.uikit.theme.textStyle
import net.evnedex.uikit.theme.white

@Composable
fun LoadingComponent(
    backgroundColor: Color = Color(0xB300519C),
    observeDownloadProgress: (callback: (downloadedFiles: Int, totalFiles: Int) -> Unit) -> Unit = {}
) {
    var downloadedFiles by remember { mutableIntStateOf(0) }
    var totalFiles by remember { mutableIntStateOf(0) }
    // Keyed on Unit, the registration runs once per entry into composition; a different
    // observeDownloadProgress passed later is not registered.
    LaunchedEffect(Unit) {
        observeDownloadProgress { downloaded, total ->
            println("Progress update: $downloaded / $total")
            downloadedFiles = downloaded
            totalFiles = total
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(trackColor = white)
            Spacer(Modifier.height(16.dp))
            // Total starts at 0, so the counter stays hidden until a callback reports a positive
            // total; reporting (3, 10) shows "3 / 10".
            if (totalFiles > 0) {
                Text(
                    text = "$downloadedFiles / $totalFiles",
                    color = white,
                    style = textStyle()
                )
            }
        }
    }
}
