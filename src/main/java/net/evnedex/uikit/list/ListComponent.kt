/*
 * Shows a bordered, vertically scrolling list with a custom scrollbar beside it. ListComponent
 * composes every item in a scrolling column and passes the same ScrollState to VerticalScrollbar,
 * so the thumb follows the column's scroll. By default each row is a ListItemComponent, which
 * picks its background from hover and selection state and forwards clicks to onSelected.
 * VerticalScrollbar measures its own height, subtracts the thumb height to get the free track, and
 * maps the scroll position onto that track.
 */
package net.evnedex.uikit.list

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.blueClick
import net.evnedex.uikit.theme.grayBorder
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.textStyle
import net.evnedex.uikit.theme.white

/**
 * itemIsSelected, itemToName and onSelected are read only by the default itemContent, so passing a
 * custom itemContent leaves all three unused here.
 */
@Composable
fun <T> ListComponent(
    modifier: Modifier = Modifier,
    onSelected: (T) -> Unit = {},
    items: List<T>,
    itemIsSelected: (T) -> Boolean = { false },
    itemToName: (T) -> String = { "$it" },
    itemContent: @Composable (T) -> Unit = {

        ListItemComponent(
            modifier = Modifier.fillMaxWidth(),
            selected = itemIsSelected(it),
            item = it,
            itemToName = itemToName,
            onClick = { onSelected(it) }
        )
    }
) {

    // Created here and not inside the column, because both the column and the scrollbar must read
    // the same scroll position.
    val scrollState = rememberScrollState()

    Row(
        modifier = modifier
            .border(1.dp, grayBorder, RoundedCornerShape(14.dp))
    ) {
        Column(
            modifier = Modifier
                .weight(1F)
                .verticalScroll(scrollState)
        ) {
            // Every item is composed at once, with no lazy loading; an empty list leaves the
            // column blank while the scrollbar still draws its thumb at offset zero.
            items.forEach {
                itemContent(it)
            }
        }
        VerticalScrollbar(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
            scrollState = scrollState
        )
    }
}

@Composable
@Preview
private fun ListComponent_preview() {
    IdeskTheme {
        ListComponent(
            modifier = Modifier.size(200.dp),
            onSelected = {},
            items = listOf(
                "Option 1",
                "Option 2",
                "Option 3",
                "Option 4",
                "Option 5",
                "Option 6"
            )
        )
    }
}

/**
 * Needs a real height from its parent: the track fills that height, and the thumb offset is
 * derived from the measured size minus thumbSize.height.
 */
@Composable
fun VerticalScrollbar(
    modifier: Modifier = Modifier,
    thumbSize: DpSize = DpSize(6.dp, 80.dp), scrollState: ScrollState
) {

    val density = LocalDensity.current
    val scrollbarHeightDp = remember { mutableStateOf(0.dp) }
    // Maps the scroll position onto the free track height
    val thumbOffset by remember {
        derivedStateOf {
            // maxValue is Int.MAX_VALUE before the first layout and 0 when the content fits, so
            // both fall back to 1 to avoid a division by zero or a near-zero ratio.
            val maxValue =
                if (scrollState.maxValue != Int.MAX_VALUE && scrollState.maxValue != 0) scrollState.maxValue else 1

            with(density) {
                // Free track divided by scroll range gives a ratio; e.g. a 300dp box gives a 220dp
                // free track with an 80dp thumb, and a 440dp scroll range gives 0.5, so scrolling
                // 220dp moves the thumb 110dp and full scroll puts its bottom at the box bottom.
                val thumbAndScrollbarAvailableDiff = scrollbarHeightDp.value / maxValue.toDp()
                scrollState.value.toDp() * thumbAndScrollbarAvailableDiff
            }
        }
    }

    // Keyed on density and thumbSize so the free track is recomputed with current values; it goes
    // negative if the box is shorter than the thumb.
    val onSize: (IntSize) -> Unit = remember(density, thumbSize) {
        {
            scrollbarHeightDp.value = with(density) { it.height.toDp() - thumbSize.height }
        }
    }
    Box(
        modifier = modifier
            .onSizeChanged(onSize)
    ) {
        // A thin centred line that serves as the track behind the thumb.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxHeight()
                .width(2.dp)
                .background(blueClick, shape = RoundedCornerShape(5.dp))
        )

        Box(
            modifier = Modifier
                .offset(y = thumbOffset)
                .size(thumbSize)
                .background(mainBlue, shape = RoundedCornerShape(5.dp))
        )

    }

}

@Composable
internal fun <T> ListItemComponent(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    item: T,
    itemToName: (T) -> String = { "$it" },
    shape: Shape = RoundedCornerShape(15.dp),
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered = interactionSource.collectIsHoveredAsState()
    // Hover is checked first, so it overrides the selected colour while the pointer is over the
    // row.
    val backgroundColor = remember(
        isHovered.value,
        selected
    ) {
        mutableStateOf(
            when {
                isHovered.value -> Color(0xFFE5E7ED)
                selected -> mainBlue
                else -> Color.Transparent
            }
        )
    }
    // The background is drawn with the shape, and clip precedes clickable, so the click indication
    // stays inside the rounded corners; hoverable feeds the interactionSource read above.
    Box(
        modifier = modifier
            .background(backgroundColor.value, shape)
            .clip(shape = shape)
            .clickable(onClick = onClick)
            .hoverable(interactionSource)
    ) {
        // The text colour depends only on selected, not on hover.
        Text(
            text = itemToName(item),
            modifier = Modifier.padding(vertical = 12.dp, horizontal = 16.dp),
            color = if (selected) white else grayDark,
            style = textStyle(latoFamily, FontWeight.Normal, 16.sp, 24.sp)
        )
    }
}

@Preview
@Composable
private fun ListItemComponent_preview() {
    IdeskTheme {
        ListItemComponent(
            selected = false,
            item = "Option 1",
            onClick = {}
        )
    }
}
