package net.evnedex.idesk.ui.cells.events

import androidx.compose.ui.graphics.Color

/**
 * Палитра мероприятий.
 * Bg #20262D · Panel #2A3139 · Row #262C33 · RowAlt #2E353E · Accent #1E96E8 · Muted #9AA5B1 · Line #3A434D.
 */
object EventsColors {
    /**
     * Opaque ARGB values: the leading FF is full alpha and the remaining six digits match the hex
     * codes listed above.
     */
    val Bg = Color(0xFF20262D)
    val Panel = Color(0xFF2A3139)
    val Row = Color(0xFF262C33)
    val RowAlt = Color(0xFF2E353E)
    val Accent = Color(0xFF1E96E8)
    val Muted = Color(0xFF9AA5B1)
    val Line = Color(0xFF3A434D)
    val Text = Color.White
}
