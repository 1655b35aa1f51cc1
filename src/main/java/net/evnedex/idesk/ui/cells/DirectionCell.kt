/*
 * Renders one direction cell as a vertical column, with an optional cropped, rounded image on top
 * and the cell's name and a rotated arrow below it. A single mediaWeight value splits the height
 * between image and text, and it also scales the font, spacing and icon, so one number resizes the
 * whole cell consistently.
 */
package net.evnedex.idesk.ui.cells

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import net.evnedex.idesk.domain.model.cells.DirectionCellEntity
import net.evnedex.uikit.R
import net.evnedex.uikit.theme.dark
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle
import timber.log.Timber

/**
 * mediaWeight must be greater than zero whenever value has media, because Compose's weight
 * modifier rejects weights that are not positive.
 */
@Composable
fun DirectionCell(
    modifier: Modifier = Modifier,
    value: DirectionCellEntity,
    mediaWeight: Float
) {

    // Keyed on Unit, so the weight is logged at error level once when the cell enters composition,
    // not on each recomposition.
    LaunchedEffect(Unit) {
        Timber.e(mediaWeight.toString())
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Without media no image is drawn and the text box takes the column's full height. With
        // mediaWeight 0.5 the image gets 0.5 / 1.5, which is one third of the height, and the text
        // box gets two thirds.
        value.media?.run {
            AsyncImage(
               model = this,
               contentDescription = null,
               modifier = Modifier
                   .clip(RoundedCornerShape(12.dp))
                   .fillMaxWidth()
                   .weight(mediaWeight),
               contentScale = ContentScale.Crop
           )
        }

        Box(
               modifier = Modifier
                   .fillMaxWidth()
                   .weight(1f),
            ) {

            Column(
                modifier = Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Text metrics scale linearly with mediaWeight: at 0.5 the font is 60 sp with a 72
                // sp line height.
                Text(
                    text = value.name,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = dark,
                    style = textStyle(
                        fontFamily = latoFamily,
                        fontWeight = FontWeight.Normal,
                        fontSize = (120f * mediaWeight).sp,
                        lineHeight = (144f * mediaWeight).sp
                    )
                )
                // The gap above the arrow scales the same way, to 30 dp at a weight of 0.5. The
                // icon is forced to 70 dp whatever the parent's constraints.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(
                            top = (60f * mediaWeight).dp
                        )
                ) {
                    // Arrow icon rotated to point in the cell's direction
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_left),
                        contentDescription = null,
                        modifier = Modifier
                            .requiredSize((140f * mediaWeight).dp)
                            .rotate(value.type.degrees),
                        tint = dark
                    )
                }
            }
        }


    }
}

/**
 * Design-time preview at 200 dp width; it draws only the theme wrapper.
 */
@Preview(widthDp = 200)
@Composable
private fun DirectionCell_preview() {
    MaterialTheme {
    }
}
