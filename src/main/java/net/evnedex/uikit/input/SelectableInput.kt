/*
 * Renders a labeled selection field that opens a full-screen dialog listing items to pick from.
 * The field's border, background and border width come from the colors object, based on focus and
 * hover states collected from the same interaction source that its clickable row uses. A dialog
 * state remembered here links the two halves: the field row shows the dialog, and both the close
 * icon and a tapped item hide it. Item text in the field and in the list comes from itemToText,
 * and a search box appears only when there are more than ten items.
 */
package net.evnedex.uikit.input

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.evnedex.uikit.appdialog.FullScreenAppDialog
import net.evnedex.uikit.appdialog.rememberAppDialogState
import net.evnedex.uikit.theme.dark
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.grayLight
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.lightBackground
import net.evnedex.uikit.theme.textStyle

@Composable
fun <Type> SelectableInput(
    modifier: Modifier = Modifier, selected: Type,
    items: List<Type>, itemToText: (Type) -> String = { it.toString() },
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    indication: Indication = LocalIndication.current, enabled: Boolean = true, rotation: Float,
    onSelected: (Type) -> Unit = {}, label: String, iconRes: Int? = null,
    shape: Shape = RoundedCornerShape(14.dp),
    colors: DropdownInputColors = DropdownInputDefaults.rememberDropdownInputColors()
) {
    // Both flags come from the interactionSource handed to the row's clickable below, so hover and
    // focus on that row are what change the field's look.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHover by interactionSource.collectIsHoveredAsState()
    // Background, border color and border width are each chosen from the same three inputs, so a
    // disabled field can look different even while focused or hovered.
    val colorBackground = colors.getBackgroundColor(isFocused, isHover, enabled)
    val colorBorder = colors.getBorderColor(isFocused, isHover, enabled)
    val widthBorder = colors.getBorderWidth(isFocused, isHover, enabled)
    val listAppDialogState = rememberAppDialogState()
    // The query starts empty, so the first composition lists every item.
    var searchText by remember { mutableStateOf(String()) }
    // The list is recomputed when searchText or items change. A trimmed query of two characters or
    // fewer counts as empty, and every item contains the empty string, so "ab" lists all items and
    // "abc" filters. Both sides are lowercased, so matching ignores case.
    val filteredItems = remember(searchText, items) {
        // The filtered list is wrapped in state and read through value below.
        mutableStateOf(
            items.filter {
                itemToText(it)
                    .lowercase()
                    // the search text only filters once it is longer than two characters
                    .contains(searchText.trim().let { if (it.length > 2) it else "" }.lowercase())
            }
        )
    }
    // The dialog is declared before the field but only appears while listAppDialogState is shown;
    // rotation is passed straight through to it.
    FullScreenAppDialog(rotation = rotation, state = listAppDialogState) {
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(lightBackground)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Start)
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp),
                Arrangement.Start, Alignment.Top
            ) {
                // The close icon has its own remembered interaction source and an unbounded
                // ripple, so pressing it does not change the field's focus or hover colors.
                Icon(
                    Icons.Filled.Close, null,
                    Modifier.align(Alignment.CenterVertically).clickable(
                        remember { MutableInteractionSource() }, ripple(bounded = false),
                        onClick = listAppDialogState::hide
                    )
                )
                Text(
                    label, Modifier.padding(start = 16.dp), dark,
                    style = textStyle(fontWeight = FontWeight.Bold, fontSize = 24.sp, lineHeight = 24.sp)
                )
            }
            // With ten or fewer items there is no search field, so searchText stays as it is and
            // the list is never narrowed.
            if (items.size > 10) Input(
                Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                searchText,
                onValueChange = { searchText = it }
            )
            // The fallback text is shown when nothing is left to list, whether items is empty or
            // the query matched nothing.
            if (filteredItems.value.isNotEmpty()) LazyColumn(Modifier.padding(vertical = 16.dp).fillMaxWidth()) {
                items(filteredItems.value) { item ->
                    Text(
                        itemToText(item),
                        Modifier
                            .clickable {
                                // The dialog is hidden first, then the chosen item is passed to
                                // onSelected.
                                listAppDialogState.hide()
                                onSelected(item)
                            }
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        grayDark,
                        style = textStyle(fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 24.sp)
                    )
                }
            } else Text(
                "Ничего не найдено", Modifier.fillMaxWidth().padding(16.dp),
                dark, style = textStyle(fontWeight = FontWeight.Bold, fontSize = 16.sp, lineHeight = 24.sp)
            )
        }
    }
    // The label sits above the bordered box, inset 16.dp to line up with the text inside it.
    Column(modifier, Arrangement.Top, Alignment.Start) {
        Text(
            label, Modifier.padding(horizontal = 16.dp),
            style = textStyle(latoFamily, FontWeight.Normal, 12.sp, 16.sp)
        )
        Spacer(Modifier.height(4.dp))
        // The modifier order matters: the border and background are drawn with the same shape, and
        // clip keeps the row's ripple inside the rounded corners.
        Column(
            Modifier
                .width(440.dp)
                .defaultMinSize(minWidth = 120.dp, minHeight = 48.dp)
                .border(widthBorder, colorBorder, shape)
                .background(colorBackground, shape)
                .clip(shape),
            Arrangement.Top, Alignment.Start
        ) {
            // This clickable uses the caller's interactionSource, indication and enabled flag, so
            // when enabled is false the dialog cannot be opened from the field.
            Row(
                Modifier.fillMaxWidth().clickable(
                    interactionSource, indication, enabled
                ) { listAppDialogState.show() }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                Arrangement.Start, Alignment.Top
            ) {
                // Weight 1f gives the text all width not taken by the icon, keeping the optional
                // icon at the end of the row.
                Text(
                    itemToText(selected), Modifier.weight(1f), grayDark,
                    style = textStyle(latoFamily, FontWeight.Normal, 16.sp, 24.sp)
                )
                // The icon is loaded as a vector resource only when iconRes is given; otherwise
                // the text fills the row.
                if (iconRes != null) Icon(
                    ImageVector.vectorResource(iconRes), null,
                    Modifier.padding(start = 8.dp), grayLight
                )
            }
        }
    }
}

@Preview
@Composable
private fun SelectableInput_preview() {
    // Four items is below the search threshold, so the preview dialog shows the plain list without
    // a search field.
    val list = listOf("Test1", "Test2", "Test3", "Test4")
    MaterialTheme {
        SelectableInput(selected = list.first(), items = list, rotation = 0f, label = "Time zone")
    }
}
