package net.evnedex.uikit.theme

import androidx.compose.ui.graphics.Color

/** Brand blue of the player's screens. */
val mainBlue = Color(0xFF00519C)
val blueHover = Color(0xFF1A6BB5)
val blueClick = Color(0xFF003D75)
val blueLight = Color(0xFFE3EDF7)

val white = Color(0xFFFFFFFF)
val dark = Color(0xFF090B09)
/** Alternate rows on the dark schedule boards. */
val lightDark = Color(0xFF1D211D)

val grayDark = Color(0xFF2A2E34)
val grayLight = Color(0xFF8B919A)
val grayBorder = Color(0xFFD3D7DD)
val lightBackground = Color(0xFFF4F6F9)
