package net.evnedex.idesk.player

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Проброс trusted clock вглубь композиции; по умолчанию его нет (null).
 */
val LocalTrustedClock = staticCompositionLocalOf<TrustedClock?> { null }
