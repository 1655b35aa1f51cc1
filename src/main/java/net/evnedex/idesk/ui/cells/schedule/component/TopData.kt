/*
 * Holds the spacing, icon size, text styles and current-time source as one immutable value, with
 * default spacing chosen from the layout orientation.
 */
package net.evnedex.idesk.ui.cells.schedule.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.datetime.LocalDateTime

import net.evnedex.core.ext.now
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.montserratFamily

/**
 * Default paddings read orientation, so it is declared first. Vertical gives 24.dp horizontal and
 * 12.dp vertical, and any other orientation gives 32.dp and 16.dp. An explicit paddings argument
 * ignores orientation. getToday is a function, so its default calls now() on every invocation and
 * callers can substitute a fixed time.
 */
data class TopData(
    val orientation: LayoutOrientation,
    val paddings: PaddingValues = PaddingValues(
        horizontal = if (orientation == LayoutOrientation.Vertical) 24.dp else 32.dp,
        vertical = if (orientation == LayoutOrientation.Vertical) 12.dp else 16.dp,
    ),
    val iconSize: DpSize = DpSize(64.dp, 64.dp),
    val normalLato: TextStyle = TextStyle(
        fontFamily = latoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 20.sp,
        lineHeight = 24.sp,
    ),
    val variantNormalLato: TextStyle = TextStyle(
        fontFamily = latoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 22.sp,
        lineHeight = 24.sp,
    ),
    val montserratSemiBold: TextStyle = TextStyle(
        fontFamily = montserratFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 24.sp,
        lineHeight = 32.sp,
    ),
    val getToday: () -> LocalDateTime = { LocalDateTime.now() },
)
