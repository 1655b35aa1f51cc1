/*
 * Draws a fixed-width header bar for a card: a brand logo, a thin vertical divider, a title and a
 * power icon that calls onLogout when tapped. All four children sit in one row and are centred
 * vertically one by one, while the row spreads them out from edge to edge.
 */
package net.evnedex.idesk.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.evnedex.uikit.R
import net.evnedex.uikit.theme.blueClick
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.grayLight
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.textStyle

/**
 * The only behaviour the caller supplies is onLogout; the caller's modifier is applied before the
 * fixed width.
 */
@Composable
fun CardTopLogo(
    modifier: Modifier = Modifier,
    onLogout: () -> Unit,
) {
    // Read here because stringResource is composable and cannot be called inside the
    // non-composable semantics lambda below.
    val exitDescription = stringResource(id = R.string.exit)

    // SpaceBetween puts the logo at the left edge and the power icon at the right, with equal gaps
    // among the four children.
    Row(
        modifier = modifier.width(440.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_logo),
            // TODO: Add A11Y description
            contentDescription = null,
            modifier = Modifier.align(Alignment.CenterVertically),
            tint = mainBlue
        )
        // With no content, the Spacer acts as a 2 by 40 dp vertical divider line filled with
        // blueClick.
        Spacer(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .size(width = 2.dp, height = 40.dp)
                .background(blueClick)
        )
        Text(
            // The title is hidden from accessibility services
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .clearAndSetSemantics { },
            text = stringResource(id = R.string.digital_signage),
            color = grayDark,
            style = textStyle(latoFamily, FontWeight.Bold, 20.sp, 24.sp)
        )
        // The power icon is the only interactive child, and clipping it to a circle before
        // clickable makes its touch feedback round.
        Icon(
            modifier = Modifier
                .clearAndSetSemantics {
                    contentDescription = exitDescription
                }
                .align(Alignment.CenterVertically)
                .clip(CircleShape)
                .clickable(onClick = onLogout),
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_power_48),
            tint = grayLight,
            contentDescription = null
        )
    }
}
