/*
 * Draws a 24dp rounded toggle box that is filled blue when checked and white with a gray border
 * when unchecked, with a white check icon centered on top. The caller owns the checked state: a
 * click only reports the negated value through onChecked, and the box changes once the caller
 * passes the new isChecked back.
 */
package net.evnedex.uikit.checkbox

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import net.evnedex.uikit.R
import net.evnedex.uikit.theme.grayBorder
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.white

@Composable
fun BaseCheckbox(
    modifier: Modifier = Modifier,
    isChecked: Boolean,
    onChecked: (Boolean) -> Unit,
    shape: Shape = RoundedCornerShape(6.dp),
) {
    // Keyed on isChecked as well as onChecked, so the lambda is rebuilt after each change;
    // otherwise it would keep sending a stale value, such as true after the box is already
    // checked.
    val onClick = remember(onChecked, isChecked) {
        { onChecked(!isChecked) }
    }
    Box(
        modifier = modifier
            .border(if (isChecked) 0.dp else 2.dp, color = grayBorder, shape = shape)
            .background(if (isChecked) mainBlue else white, shape = shape)
            .clip(shape = shape)
            .size(24.dp)
            .clickable(onClick = onClick),
        contentAlignment =
        Alignment.TopStart,
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_checkbox),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center),
            tint = white,
        )
    }
}

@Composable
private fun BaseCheckbox_preview() {
    MaterialTheme {
        BaseCheckbox(isChecked = true, onChecked = {})
        BaseCheckbox(isChecked = false, onChecked = {})
    }
}
