package net.evnedex.idesk.player

import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.datetime.LocalDateTime
import net.evnedex.core.ext.now

/**
 * Источник текущего локального времени для композиции. По умолчанию — LocalDateTime.now().
 */
val LocalScreenNow = staticCompositionLocalOf<() -> LocalDateTime> { { LocalDateTime.now() } }
