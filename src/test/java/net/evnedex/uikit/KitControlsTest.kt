package net.evnedex.uikit

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import net.evnedex.uikit.appdialog.AppDialog
import net.evnedex.uikit.appdialog.rememberAppDialogState
import net.evnedex.uikit.button.BaseButton
import net.evnedex.uikit.button.BaseButtonColors
import net.evnedex.uikit.checkbox.BaseCheckbox
import net.evnedex.uikit.input.DropdownInput
import net.evnedex.uikit.input.Input
import net.evnedex.uikit.list.ListComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The kit alone: a plain Application instead of the manifest's IdeskApplication, which starts the player.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1920dp-h1080dp-land")
class KitControlsTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun buttonClicksOnlyWhenEnabledAndShowsItsHoverAndPressColours() {
        var clicks = 0
        var enabled by mutableStateOf(true)
        compose.setContent { BaseButton(text = "Готово", enabled = enabled, onClick = { clicks++ }) }
        compose.onNodeWithText("Готово").performClick()
        enabled = false
        compose.onNodeWithText("Готово").performClick()
        assertEquals(1, clicks)

        val colors = BaseButtonColors(Color.Blue, Color.Cyan, Color.Green, Color.Gray)
        assertEquals(Color.Blue, colors.getBackgroundColor(hovered = false, pressed = false, enabled = true))
        assertEquals(Color.Cyan, colors.getBackgroundColor(hovered = true, pressed = false, enabled = true))
        assertEquals(Color.Green, colors.getBackgroundColor(hovered = false, pressed = true, enabled = true))
        assertEquals(Color.Gray, colors.getBackgroundColor(hovered = true, pressed = true, enabled = false))
    }

    @Test
    fun dropdownOpensAndTakesTheChoice() {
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
        compose.onNodeWithText("Омск").assertDoesNotExist()
        compose.onNodeWithText("Москва").performClick()
        compose.onNodeWithText("Омск").performClick()
        assertEquals("Омск", selected)
        assertFalse(expanded)
        compose.onNodeWithText("Самара").assertDoesNotExist()
    }

    @Test
    fun inputTakesTypedText() {
        var value by mutableStateOf("")
        compose.setContent { Input(value = value, label = "Имя", hint = "Например Пушкин", onValueChange = { value = it }) }
        compose.onNodeWithText("Например Пушкин").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("Лермонтов")
        assertEquals("Лермонтов", value)
        compose.onNodeWithText("Например Пушкин").assertDoesNotExist()
    }

    @Test
    fun dialogIsShownAndHidden() {
        compose.setContent {
            val state = rememberAppDialogState()
            BaseButton(text = "Удалить", onClick = state::show)
            AppDialog(state = state, subtitle = "Удалить сохранённые файлы?")
        }
        compose.onNodeWithText("Удалить сохранённые файлы?").assertDoesNotExist()
        compose.onNodeWithText("Удалить").performClick()
        compose.onNodeWithText("Удалить сохранённые файлы?").assertExists()
        val negative = ApplicationProvider.getApplicationContext<Application>().getString(R.string.default_dialog_negative)
        compose.onNodeWithText(negative).performClick()
        compose.onNodeWithText("Удалить сохранённые файлы?").assertDoesNotExist()
    }

    @Test
    fun checkboxToggles() {
        var checked by mutableStateOf(false)
        compose.setContent { BaseCheckbox(modifier = Modifier.testTag("box"), isChecked = checked, onChecked = { checked = it }) }
        compose.onNodeWithTag("box").performClick()
        assertTrue(checked)
        compose.onNodeWithTag("box").performClick()
        assertFalse(checked)
    }

    @Test
    fun listReportsTheChosenItemAndLoadingShowsProgress() {
        var chosen: String? = null
        compose.setContent {
            Column {
                ListComponent(items = listOf("Зал 1", "Зал 2"), onSelected = { chosen = it })
                LoadingComponent(observeDownloadProgress = { progress -> progress(2, 5) })
            }
        }
        compose.onNodeWithText("Зал 2").performClick()
        assertEquals("Зал 2", chosen)
        compose.onNodeWithText("2 / 5").assertExists()
    }
}
