/*
 * Sets the app's Material 3 theme: a light color scheme built from the kit's colors, and the
 * default typography with Lato on body text.
 */
package net.evnedex.uikit.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not given here keep the lightColorScheme defaults.
 */
private val colors = lightColorScheme(
    primary = mainBlue,
    onPrimary = white,
    background = white,
    onBackground = grayDark,
    surface = white,
    onSurface = grayDark,
)

@Composable
fun IdeskTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = colors,
        typography = MaterialTheme.typography.run {
            // Only these two styles switch to Lato; Material 3 Text defaults to bodyLarge, so
            // plain Text calls pick it up.
            copy(bodyLarge = bodyLarge.copy(fontFamily = latoFamily), bodyMedium = bodyMedium.copy(fontFamily = latoFamily))
        },
        content = content,
    )
}
