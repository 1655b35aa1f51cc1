package net.evnedex.uikit.appdialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Visibility of an [AppDialog]; Compose state, so show() and hide() recompose the dialog.
 */
@Stable
class AppDialogState(isVisible: Boolean = false) {
    var isVisible by mutableStateOf(isVisible)
        private set

    fun show() {
        isVisible = true
    }

    fun hide() {
        isVisible = false
    }
}

@Composable
fun rememberAppDialogState(): AppDialogState = remember { AppDialogState() }
