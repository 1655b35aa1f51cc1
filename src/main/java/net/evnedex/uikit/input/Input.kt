/*
 * Two composable overloads draw the same labelled, rounded field: one is an editable text field
 * and the other is a clickable read-only selector. Both collect focus and hover from the given
 * interaction source. Each passes those flags, plus enabled, to InputColors to pick the
 * background, border color and border width, so one state drives all three. The editable overload
 * keeps a local flag that shows or masks a password. The selector keeps no state: it shows the
 * value or the hint and leaves the click to the caller. Three previews render the editable,
 * selector and password variants.
 */
package net.evnedex.uikit.input

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.evnedex.uikit.R
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.grayDark
import net.evnedex.uikit.theme.grayLight
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle

/**
 * Поле ввода данных пользователем.
 *
 * При добавлении модификатора [Modifier.size] нужно make sure
 * что высота компонента которая получается в итоге после добавления всех
 * внешних модификаторов достаточна для вмещения контента.
 * Так-же, если в промежутке от такого модификатора до компонента нет
 * какого-нибудь иного, который будет растягиваться в размерах,
 * то рекомендуется передать модификатор [Modifier.defaultMinSize]
 *
 * @param modifier первый, внешний модификатор
 * @param value сейчас введенные данные
 * @param hint плейсхолдер
 * @param label текст отображаемый над полем ввода
 * @param onValueChange callback на изменение данных ввода
 * @param enabled включен-выключен
 * @param singleLine ввод в одну строку
 * @param isPassword включено маскирование данных (пароль)
 * @param interactionSource источник событий изменения состояния компонента
 * @param colors цвета для различных состояний компонента
 */
@Composable
public fun Input(
    modifier: Modifier = Modifier,
    value: String,
    hint: String = "",
    label: String = "",
    onValueChange: (value: String) -> Unit,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    isPassword: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: InputColors = InputDefaults.rememberInputColors()
) {
    // The same interactionSource is handed to BasicTextField below, so focusing or hovering the
    // field updates these flags and recomposes with new colors. A caller that passes its own
    // source observes the same events.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()

    // Keyed on label, so this is recomputed only when the label changes. A whitespace-only label
    // such as "   " counts as absent, which hides the label Text and drops the 4.dp top gap.
    val hasLabel = remember(label) { label.isNotBlank() }

    // Starts false, so a password field is masked at first. The flag is held with remember, so it
    // survives recomposition but resets when the field leaves composition.
    var isPasswordVisible by remember { mutableStateOf(false) }

    // All three values are resolved again on every recomposition from the same three flags, passed
    // in the same order to each getter.
    val backgroundColor = colors.getBackgroundColor(isFocused, isHovered, enabled)
    val borderColor = colors.getBorderColor(isFocused, isHovered, enabled)
    val borderWidth = colors.getBorderWidth(isFocused, isHovered, enabled)

    // Merging descendants makes the whole column one accessibility node described by the label.
    // The label Text clears its own semantics so the label is not announced twice.
    Column(
        modifier = modifier.semantics(mergeDescendants = true) { contentDescription = label },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The label row is shown only for a non-blank label. Otherwise the field starts at the top
        // of the column.
        if (hasLabel) {
            Text(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .clearAndSetSemantics{},
                text = label,
                style = textStyle(latoFamily, FontWeight.Normal, 12.sp, 16.sp)
            )
        }
        // The 4.dp gap separates the field from the label and is removed when there is no label,
        // so an unlabelled field has no stray top space.
        BasicTextField(
            modifier = Modifier.padding(top = if (hasLabel) 4.dp else 0.dp),
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            textStyle = textStyle(latoFamily, FontWeight.Normal, 16.sp, 24.sp),
            singleLine = singleLine,
            visualTransformation =  when {
                // The cases are checked in order: a non-password field is never masked, and a
                // password field is masked unless the user toggled it visible.
                !isPassword -> VisualTransformation.None
                isPasswordVisible -> VisualTransformation.None
                else -> PasswordVisualTransformation()
            },
            interactionSource = interactionSource,
            cursorBrush = SolidColor(grayDark),
            decorationBox = @Composable {innerTextField ->
                Row(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 120.dp, minHeight = 48.dp)
                        .border(borderWidth, borderColor, RoundedCornerShape(14.dp))
                        .background(backgroundColor, RoundedCornerShape(14.dp))
                        .clip(RoundedCornerShape(14.dp))
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    // weight(1f) gives the text area all width not taken by the eye icon, so the
                    // icon stays pinned to the end. The hint and the text are stacked in the same
                    // Box.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .align(Alignment.CenterVertically)
                    ) {
                        // Плейсхолдер показывается под полем, пока ничего не введено
                        if (value.isBlank()) {
                            // isBlank is also true for a value of only spaces, e.g. "  ", so the
                            // hint stays visible beneath such input.
                            Text(
                                text = hint,
                                color = grayLight,
                                style = textStyle(latoFamily, FontWeight.Normal, 16.sp, 24.sp)
                            )
                        }
                        // BasicTextField expects its inner text field to be placed exactly once in
                        // the decoration box. It is placed after the hint so the typed text draws
                        // on top.
                        innerTextField()
                    }
                    // The visibility toggle exists only for password fields. Other fields use the
                    // full row for text.
                    if (isPassword) {
                        // Crossfade animates between the two icon states whenever
                        // isPasswordVisible flips. The label string only names the animation for
                        // tooling.
                        Crossfade(
                            modifier = Modifier.padding(start = 8.dp),
                            targetState = isPasswordVisible,
                            label = "SearchImageClearAnimation"
                        ) {
                            // it is the Crossfade target state: the open eye while the password is
                            // shown, the crossed eye while it is masked. The click uses its own
                            // interaction source, so pressing the icon does not feed the field's
                            // focus or hover colors, and the unbounded ripple spreads beyond the
                            // icon.
                            Icon(
                                imageVector = if (it) {
                                    ImageVector.vectorResource(R.drawable.ic_eye)
                                } else {
                                    ImageVector.vectorResource(R.drawable.ic_eye_off)
                                },
                                contentDescription = null,
                                modifier = Modifier
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = ripple(bounded = false),
                                        onClick = { isPasswordVisible = !isPasswordVisible }
                                    ),
                                tint = grayLight
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Интерактивное выпадающее поле с стилистикой [Input].
 *
 * @param modifier первый, внешний модификатор
 * @param label текст отображаемый над полем
 * @param hint плейсхолдер
 * @param value значение из списка
 * @param endIcon значок закругляющий поле ввода и указывающий на возможность тыка
 * @param endIconTint цвет [endIcon]
 * @param enabled включен-выключен
 * @param interactionSource источник событий изменения состояния компонента
 * @param colors цвета для различных состояний компонента
 */
@Composable
public fun Input(
    modifier: Modifier = Modifier,
    label: String,
    hint: String,
    value: String?,
    endIcon: ImageVector = ImageVector.vectorResource(R.drawable.ic_arrow_dropdown),
    endIconTint: Color = grayLight,
    enabled: Boolean = true,
    onClick: () -> Unit,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: InputColors = InputDefaults.rememberInputColors()
) {
    // The selector resolves colors the same way. Here the interactionSource is also given to
    // clickable below, so presses, hover and focus of the row drive these flags.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()

    val backgroundColor = colors.getBackgroundColor(isFocused, isHovered, enabled)
    val borderColor = colors.getBorderColor(isFocused, isHovered, enabled)
    val borderWidth = colors.getBorderWidth(isFocused, isHovered, enabled)

    Column(
        modifier = modifier.semantics(mergeDescendants = true) { contentDescription = label },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Unlike the editable overload, the label is always shown, even when blank, and the 4.dp
        // top padding below is fixed.
        Text(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .clearAndSetSemantics{},
            text = label,
            style = textStyle(latoFamily, FontWeight.Normal, 12.sp, 16.sp)
        )
        // The border and background share the 14.dp shape, and clip comes before clickable so the
        // indication stays inside the rounded corners. The inner padding comes after clickable, so
        // the whole padded area reacts to taps. With enabled false, onClick is not called.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .border(borderWidth, borderColor, RoundedCornerShape(14.dp))
                .background(backgroundColor, RoundedCornerShape(14.dp))
                .clip(RoundedCornerShape(14.dp))
                .clickable(
                    interactionSource = interactionSource,
                    indication = LocalIndication.current,
                    enabled = enabled,
                    onClick = onClick
                )
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // Only null falls back to the hint. An empty string "" is non-null, so it shows
            // nothing in grayDark instead of the hint.
            val text = value ?: hint

            // weight(1f) with a single ellipsized line keeps the end icon visible when the text is
            // long, as in the 160.dp-wide preview.
            Text(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                text = text,
                color = if(value != null) grayDark else grayLight,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle(latoFamily, FontWeight.Normal, 16.sp, 24.sp)
            )
            // The icon is decorative and has no description. It is vertically centred against the
            // text line.
            Icon(
                modifier = Modifier.align(Alignment.CenterVertically),
                imageVector = endIcon,
                contentDescription = null,
                tint = endIconTint
            )
        }
    }
}

/**
 * Previews the editable overload with a label, a filled value and a hint, stretched to full width.
 */
@Composable
@Preview
private fun Input_preview(){
    MaterialTheme {
        Input(
            modifier = Modifier.fillMaxWidth(),
            value = "Текст текст",
            onValueChange = { },
            label = "Имя:",
            hint = "Например Пушкин"
        )
    }
}

/**
 * Previews the selector inside IdeskTheme, showing a value in a 160.dp width that tests
 * ellipsizing.
 */
@Composable
@Preview
private fun Input_clickable_preview(){
    IdeskTheme {
        Input(
            modifier = Modifier.width(160.dp),
            label = "Регион:",
            hint = "Например Пушкин",
            value = "Значение",
            onClick = { }
        )
    }
}

/**
 * Previews a password field. It renders masked, because the visibility flag starts false.
 */
@Composable
@Preview
private fun Input_password_preview(){
    MaterialTheme {
        Input(
            modifier = Modifier.fillMaxWidth(),
            value = "Текст текст",
            isPassword = true,
            onValueChange = { },
            label = "Имя:",
            hint = "Например Пушкин"
        )
    }
}
