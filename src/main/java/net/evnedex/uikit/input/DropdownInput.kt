/*
 * Provides a generic Compose dropdown field: a label, a fixed-width clickable header showing the
 * selected item's text, and, when the caller passes isExpanded, a list of up to five visible rows
 * drawn below the header. The component holds no open/closed or selection state of its own. Header
 * clicks call onExpanded, and row clicks call onSelected then onExpanded, so the caller must flip
 * isExpanded itself. Hover and focus from the shared interaction source, together with isExpanded,
 * choose colors and border width from DropdownInputColors. Two modifier helpers rotate content
 * and, at exactly 90 degrees, swap its reported width and height.
 */
package net.evnedex.uikit.input

import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import net.evnedex.uikit.R
import net.evnedex.uikit.theme.blueLight
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.grayLight
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle
import net.evnedex.uikit.theme.white

/**
 * Rotates the content 90 degrees and lays it out in a box with width and height swapped, so
 * surrounding layout sees the rotated footprint.
 */
fun Modifier.verticalFlip(): Modifier {
    val modifier = Modifier.layout { measurable, constraints ->

        val placeable = measurable.measure(constraints)

        // For a 100×20 placeable the box is 20×100. The content goes at x = -(50-10) = -40 and y =
        // -(10-50) = 40, which puts its center at the box center (10, 50).
        layout(placeable.height, placeable.width) {
            placeable.place(
                x = 0 - (placeable.width / 2 - placeable.height / 2),
                y = 0 - (placeable.height / 2 - placeable.width / 2)
            )
        }
    }

    // The rotation wraps the layout modifier, so it pivots around the center of the swapped box,
    // which the placement above made the content's center too.
    return rotate(90f) then modifier
}

/**
 * Applies any rotation; for a rotation of exactly 90 degrees the layout bounds are swapped
 * to match the rotated content.
 */
private fun Modifier.rotateHackForDropdown(rotate: Float): Modifier {
    val modifier = rotate(rotate)
    val modifier90deg = this.layout { measurable, constraints ->

        val placeable = measurable.measure(constraints)

        layout(placeable.height, placeable.width) {
            placeable.place(
                x = 0 - (placeable.width / 2 - placeable.height / 2),
                y = 0 - (placeable.height / 2 - placeable.width / 2)
            )
        }
    }

    // Only an exact 90f adds the bounds swap. Any other angle, including -90f or 270f, only
    // rotates and keeps the unrotated bounds.
    return modifier then if (rotate == 90f) modifier90deg else Modifier
}

@Composable
fun <Type> DropdownInput(modifier: Modifier = Modifier,
                         selected: Type,
                         items: List<Type>,
                         itemToText: (item: Type) -> String = { "$it" },
                         interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
                         indication: Indication? = LocalIndication.current,
                         enabled: Boolean = true,
                         rotate: Float = 0f,
                         label: String,
                         zIndex: Float = 1f,
                         labelHeight: Dp = 16.dp,
                         spacerHeight: Dp = 4.dp,
                         inputHeight: Dp = 48.dp,
                         colors: DropdownInputColors = DropdownInputDefaults.rememberDropdownInputColors(),
                         isExpanded: Boolean = false,
                         onExpanded: () -> Unit = {},
                         onSelected: (Type) -> Unit) {
    val density = LocalDensity.current

    // Reset to zero each time rotate changes.
    var size by remember { mutableStateOf(DpSize.Zero) }
    LaunchedEffect(rotate) {
        size = DpSize.Zero
    }

    // The same interaction source is handed to the header row's clickable, so these states follow
    // hover and focus on that row.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()

    // An open list counts as hovered, so the header keeps its hover colors and border while
    // expanded.
    val backgroundColor = colors.getBackgroundColor(focused = isFocused,
                                                    hovered = isHovered || isExpanded,
                                                    enabled = enabled)
    val borderColor = colors.getBorderColor(focused = isFocused,
                                            hovered = isHovered || isExpanded,
                                            enabled = enabled)
    val borderWidth = colors.getBorderWidth(focused = isFocused,
                                            hovered = isHovered || isExpanded,
                                            enabled = enabled)
    // When open, the bottom corners are square so the header joins the list's square top edge. The
    // shape is rebuilt whenever isExpanded changes.
    var shape by remember(isExpanded) { mutableStateOf( if (isExpanded) RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp, bottomEnd = 0.dp, bottomStart = 0.dp) else RoundedCornerShape(14.dp)) }

    // The fixed height (16 + 4 + 48 = 68dp by default) excludes the list, so an open list
    // overflows below this column. zIndex lifts it over later siblings so the overflow draws on
    // top of them.
    Column(modifier = modifier
        .zIndex(zIndex)
        .height(labelHeight + spacerHeight + inputHeight)) {
        // clearAndSetSemantics removes the label from accessibility semantics.
        Text(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .clearAndSetSemantics {  },
            text = label,
            style = textStyle(fontFamily = latoFamily, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 16.sp)
        )
        Spacer(modifier = Modifier.height(spacerHeight))
        Column(
            modifier = Modifier
                .offset( y = if (isHovered) {
                    borderWidth
                } else {
                    0.dp
                })
                .width(440.dp)
                .defaultMinSize(minWidth = 120.dp, minHeight = inputHeight)
                .height(inputHeight)
                .border(borderWidth, borderColor, shape)
                .background(backgroundColor, shape)
                .clip(shape)
        ) {
            // The whole padded row is the click target, and each click only calls onExpanded.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = indication,
                        onClick = onExpanded
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = itemToText(selected),
                    color = grayDark,
                    style = textStyle(fontFamily = latoFamily, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 24.sp)
                )

                // With a null contentDescription the arrow is decorative for accessibility.
                Icon(
                    modifier = Modifier.padding(start = 8.dp),
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_dropdown),
                    contentDescription = null,
                    tint = grayLight,
                )
            }
        }
        if (isExpanded) {
            Box {
                // Height is 40dp times min(items.size, 5). Four items give 160dp, and eight give
                // 200dp with the rest reached by scrolling. An empty list gives zero height.
                LazyColumn(modifier = Modifier
                    .requiredSize(440.dp, 40.dp * (if (items.size < 5) items.size else 5))
                    .graphicsLayer {
                        // The column's fixed height leaves this box no room with default sizes, so
                        // the required-size list is centered on its zero-height slot and half of
                        // it would sit above. Shifting down by half its height (80dp for four
                        // items) puts its top at the header's bottom edge, less borderWidth so the
                        // two borders overlap.
                        translationY = with(density) {
                            ((40.dp * (if (items.size < 5) items.size else 5) / 2) - borderWidth).toPx()
                        }
                    }
                    .border(
                        width = 2.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 16.dp, bottomStart = 16.dp)
                    )
                    .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 16.dp, bottomStart = 16.dp))
                    .background(white)
                ) {
                    // Each row is 8 + 24 + 8 = 40dp tall, matching the 40dp per row used for the
                    // list height. Selecting calls onSelected first, then onExpanded so the caller
                    // can close the list. The background comes after padding, so it fills only the
                    // area inside the padding.
                    items(items) { item ->
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = {
                                    onSelected(item)
                                    onExpanded()
                                })
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                .background(backgroundColor),
                            text = itemToText(item),
                            color = grayDark,
                            style = textStyle(fontFamily = latoFamily, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 24.sp)
                        )
                    }
                }

                // This strip is centered on the seam between header and list, like the list in its
                // zero-height slot. It is 4dp narrower than the 440dp width so the side borders
                // stay visible, and it covers the seam with white and a 1dp blueLight divider.
                Box(modifier = Modifier
                    .align(Alignment.TopCenter)
                    .requiredSize(436.dp, 4.dp)
                    .background(white)
                ) {
                    Box(modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(blueLight)
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun DropdownInput_preview() {
    // The trailing lambda is onSelected and ignores the choice. isExpanded keeps its default
    // false, so only the closed header is drawn.
    val items = listOf("Test1", "Test2", "Test3", "Test4")

    MaterialTheme {
        DropdownInput(selected = items.first(), items = items, label = "Template") {}
    }
}

@Preview
@Composable
private fun DropdownInput_initOpened_preview() {
    // Same arguments as the first preview, so isExpanded is again false.
    val items = listOf("Test1", "Test2", "Test3", "Test4")

    MaterialTheme {
        DropdownInput(selected = items.first(), items = items, label = "Template") {}
    }
}
