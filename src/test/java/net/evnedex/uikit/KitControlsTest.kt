/*
 * Tests the uikit controls, roughly one control per test: each test composes the control, drives
 * it through the Compose rule with clicks, typed text, mouse hover or state changes, and asserts
 * on values captured by its callbacks or on the semantics tree. Values the test changes mid-run
 * live in mutableStateOf so that the composition picks them up. Plain local vars only record what
 * callbacks and composition report back.
 */
package net.evnedex.uikit

import android.app.Application
import android.view.View
import android.webkit.WebView
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import net.evnedex.idesk.ui.withDescendants
import net.evnedex.uikit.appdialog.AppDialog
import net.evnedex.uikit.appdialog.rememberAppDialogState
import net.evnedex.uikit.button.BaseButton
import net.evnedex.uikit.button.BaseButtonColors
import net.evnedex.uikit.button.OutlineButton
import net.evnedex.uikit.checkbox.BaseCheckbox
import net.evnedex.uikit.htmlPage.HtmlFileViewer
import net.evnedex.uikit.input.DropdownInput
import net.evnedex.uikit.input.Input
import net.evnedex.uikit.input.InputColors
import net.evnedex.uikit.input.InputDefaults
import net.evnedex.uikit.input.SelectableInput
import net.evnedex.uikit.input.verticalFlip
import net.evnedex.uikit.list.ListComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The kit alone: a plain Application instead of the manifest's IdeskApplication, which starts the player.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1920dp-h1080dp-land")
class KitControlsTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun buttonClicksOnlyWhenEnabledAndShowsItsHoverAndPressColours() {
        // Counts clicks from both buttons together.
        var clicks = 0
        var enabled by mutableStateOf(true)
        compose.setContent {
            Column {
                BaseButton(text = "Готово", enabled = enabled, onClick = { clicks++ })
                OutlineButton(text = "Подробнее", enabled = enabled, onClick = { clicks++ })
            }
        }
        compose.onNodeWithText("Готово").performClick()
        compose.onNodeWithText("Подробнее").performClick()
        // A state change, so both buttons recompose as disabled before the next two clicks.
        enabled = false
        compose.onNodeWithText("Готово").performClick()
        compose.onNodeWithText("Подробнее").performClick()
        // Two clicks while enabled plus none while disabled gives 2, so a disabled button must
        // drop clicks.
        assertEquals(2, clicks)

        // The asserts below fix the argument order: normal, hovered, pressed, disabled.
        val colors = BaseButtonColors(Color.Blue, Color.Cyan, Color.Green, Color.Gray)
        assertEquals(Color.Blue, colors.getBackgroundColor(hovered = false, pressed = false, enabled = true))
        assertEquals(Color.Cyan, colors.getBackgroundColor(hovered = true, pressed = false, enabled = true))
        assertEquals(Color.Green, colors.getBackgroundColor(hovered = false, pressed = true, enabled = true))
        // Hovered and pressed are both true here, yet the disabled colour wins.
        assertEquals(Color.Gray, colors.getBackgroundColor(hovered = true, pressed = true, enabled = false))
    }

    @Test
    fun dropdownOpensAndTakesTheChoice() {
        // The dropdown is fully controlled: the test owns both the choice and the open flag, and
        // onExpanded just flips the flag.
        var selected by mutableStateOf("Москва")
        var expanded by mutableStateOf(false)
        compose.setContent {
            DropdownInput(
                selected = selected,
                items = listOf("Москва", "Самара", "Омск"),
                label = "Часовой пояс",
                isExpanded = expanded,
                onExpanded = { expanded = !expanded },
                onSelected = { selected = it },
            )
        }
        // Closed at first, so the other items are not composed.
        compose.onNodeWithText("Омск").assertDoesNotExist()
        // Clicking the shown value opens the list through onExpanded.
        compose.onNodeWithText("Москва").performClick()
        compose.onNodeWithText("Омск").performClick()
        assertEquals("Омск", selected)
        // Choosing must also close the list, so DropdownInput is expected to call onExpanded again
        // after onSelected.
        assertFalse(expanded)
        compose.onNodeWithText("Самара").assertDoesNotExist()
    }

    @Test
    fun inputTakesTypedText() {
        var value by mutableStateOf("")
        compose.setContent { Input(value = value, label = "Имя", hint = "Например Пушкин", onValueChange = { value = it }) }
        // The hint shows while the value is empty.
        compose.onNodeWithText("Например Пушкин").assertExists()
        // The field is found by its set-text action, since the label and hint are plain text
        // nodes.
        compose.onNode(hasSetTextAction()).performTextInput("Лермонтов")
        assertEquals("Лермонтов", value)
        // Once there is a value, the hint must be gone.
        compose.onNodeWithText("Например Пушкин").assertDoesNotExist()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun clickableInputReportsHoverToItsSourceAndColoursTakeTheirNamedSlots() {
        // The source comes from outside the input, so the test can watch hover on the same object
        // the input reports to.
        val source = MutableInteractionSource()
        // A plain var, rewritten on each recomposition with the value collected from the source.
        var hovered = false
        lateinit var colors: InputColors
        compose.setContent {
            hovered = source.collectIsHoveredAsState().value
            // Overrides only the border used while typing; the other slots keep their defaults.
            colors = InputDefaults.rememberInputColors(typingBorder = Color.Red)
            // No value plus an onClick makes the input clickable instead of editable.
            Input(label = "Регион", hint = "Выберите", value = null, onClick = {}, interactionSource = source)
        }
        compose.onNodeWithText("Выберите").performMouseInput { enter(center) }
        // Lets the hover interaction reach the source and recompose before hovered is read.
        compose.waitForIdle()
        assertTrue(hovered)
        // With focused true and hovered false, the border must come from typingBorder.
        assertEquals(Color.Red, colors.getBorderColor(focused = true, hovered = false, enabled = true))
    }

    @Test
    fun selectableInputListsTheItemsItHasNowAndStaysShutWhenDisabled() {
        var items by mutableStateOf(listOf("Москва", "Омск"))
        var enabled by mutableStateOf(true)
        // SelectableInput gets no onSelected here, so the click on an item only has to succeed.
        compose.setContent { SelectableInput(selected = "Выбрать", items = items, enabled = enabled, rotation = 0f, label = "Город") }
        // The list is replaced after the first composition. The opened list must show the new
        // items, and the click on Самара fails if it still shows the old ones.
        items = listOf("Самара")
        compose.onNodeWithText("Выбрать").performClick()
        compose.onNodeWithText("Самара").performClick()
        // Disabling after the list has closed checks that a click then opens nothing.
        enabled = false
        compose.onNodeWithText("Выбрать").performClick()
        compose.onNodeWithText("Самара").assertDoesNotExist()
    }

    @Test
    fun verticalFlipAppliesTheChainBeforeItOnceAndTheHtmlViewerLoadsANewPath() {
        // The path is state, so changing it recomposes the viewer with the new file.
        var path by mutableStateOf("/data/a.html")
        lateinit var root: View
        compose.setContent {
            // The host view is captured so that the viewer's WebView can be found among its
            // descendants.
            root = LocalView.current
            Column {
                // The tag sits on an outer Box, so the measured size includes the padding applied
                // before the flip.
                Box(Modifier.testTag("flip")) { Box(Modifier.padding(10.dp).verticalFlip().size(100.dp, 40.dp)) }
                HtmlFileViewer(Modifier.size(100.dp), filePath = path)
            }
        }
        // Worked size: the 100×40 content comes out of the flip as 40×100, and 10 dp of padding on
        // each side gives 60×120, so the flip swaps width and height and the padding is counted
        // once.
        compose.onNodeWithTag("flip").assertWidthIsEqualTo(60.dp).assertHeightIsEqualTo(120.dp)
        path = "/data/b.html"
        compose.waitForIdle()
        // The new absolute path must be loaded as a file URL. single() also requires exactly one
        // WebView in the tree.
        assertEquals("file:///data/b.html", shadowOf(root.withDescendants().filterIsInstance<WebView>().single()).lastLoadedUrl)
    }

    @Test
    fun dialogIsShownAndHidden() {
        compose.setContent {
            // The dialog state is remembered inside the content, as a screen would hold it.
            val state = rememberAppDialogState()
            BaseButton(text = "Удалить", onClick = state::show)
            AppDialog(state = state, subtitle = "Удалить сохранённые файлы?")
        }
        compose.onNodeWithText("Удалить сохранённые файлы?").assertDoesNotExist()
        compose.onNodeWithText("Удалить").performClick()
        compose.onNodeWithText("Удалить сохранённые файлы?").assertExists()
        // The negative button's label is read from the kit's string resource, so the test follows
        // any change to that text.
        val negative = ApplicationProvider.getApplicationContext<Application>().getString(R.string.default_dialog_negative)
        compose.onNodeWithText(negative).performClick()
        compose.onNodeWithText("Удалить сохранённые файлы?").assertDoesNotExist()
    }

    @Test
    fun checkboxToggles() {
        var checked by mutableStateOf(false)
        // onChecked receives the new value, which the test writes back into isChecked.
        compose.setContent { BaseCheckbox(modifier = Modifier.testTag("box"), isChecked = checked, onChecked = { checked = it }) }
        compose.onNodeWithTag("box").performClick()
        assertTrue(checked)
        compose.onNodeWithTag("box").performClick()
        assertFalse(checked)
    }

    @Test
    fun listReportsTheChosenItemAndLoadingShowsProgress() {
        // Stays null until an item is clicked.
        var chosen: String? = null
        compose.setContent {
            Column {
                ListComponent(items = listOf("Зал 1", "Зал 2"), onSelected = { chosen = it })
                // LoadingComponent gets a callback from observeDownloadProgress. The lambda calls
                // it once with 2 of 5, and the component must show that as 2 / 5.
                LoadingComponent(observeDownloadProgress = { progress -> progress(2, 5) })
            }
        }
        compose.onNodeWithText("Зал 2").performClick()
        assertEquals("Зал 2", chosen)
        compose.onNodeWithText("2 / 5").assertExists()
    }
}
