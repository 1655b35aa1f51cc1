/*
 * Builds the body of a dialog as a white card with rounded corners. It stacks up to four elements
 * from top to bottom: a centered title, a centered subtitle, a filled positive button and a white
 * negative button. Each element is drawn only when its text is non-null. The caller supplies the
 * click handlers, so this content does not close or control any dialog itself.
 */
package net.evnedex.uikit.appdialog.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import net.evnedex.uikit.R
import net.evnedex.uikit.button.BaseButton
import net.evnedex.uikit.button.BaseButtonDefaults
import net.evnedex.uikit.theme.grayLight
import net.evnedex.uikit.theme.IdeskTheme

/**
 * The title and the two button labels default to string resources, and the subtitle defaults to
 * null. To hide one of them, pass null explicitly. Both click handlers default to doing nothing.
 */
@Composable
@Suppress("ModifierMissing", "ModifierRequired")
fun DefaultDialogContent(
    modifier: Modifier = Modifier,
    title: String? = stringResource(R.string.default_dialog_title),
    subtitle: String? = null,
    positive: String? = stringResource(R.string.default_dialog_positive),
    negative: String? = stringResource(R.string.default_dialog_negative),
    onPositive: () -> Unit = {},
    onNegative: () -> Unit = {},
) {
    // The background is set before the padding in the modifier chain, so the 24dp padding lies
    // inside the white rounded area. The caller's modifier is applied first, outside both.
    Column(
        modifier = modifier
            .background(Color.White, RoundedCornerShape(24.dp))
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
        }

        // The 12dp top padding puts space between the subtitle and the title above it. If the
        // title is null, the gap stays anyway.
        if (subtitle != null) {
            Text(
                text = subtitle,
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The 24dp top gap separates the positive button from whatever text is above it.
        if (positive != null) {
            BaseButton(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
                text = positive,
                onClick = onPositive
            )
        }

        // The negative button uses a white background and primary-colored text to set it apart
        // from the positive button. Its disabled state uses grayLight.
        if (negative != null) {
            BaseButton(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth(),
                text = negative,
                textColor = MaterialTheme.colorScheme.primary,
                onClick = onNegative,
                colors = BaseButtonDefaults.rememberBaseButtonColors(
                    normalBackground = Color.White,
                    disableBackground = grayLight,
                )
            )
        }
    }
}

@Preview
@Composable
private fun DefaultAlertContent_preview() {
    IdeskTheme {
        // Sets a title and a long repeated subtitle, and leaves both buttons at their resource
        // defaults.
        DefaultDialogContent(
            title = "Длинный заголовок",
            subtitle = "Длинный подзаголовок Длинный подзаголовок Длинный подзаголовок Длинный подзаголовок Длинный подзаголовок"
        )
    }
}
