/*
 * Composes one 1280×720 screen of kit controls and walks it through three states: the first frame
 * after the autoscroll has run, the open confirmation dialog, and the open city list. It captures
 * each state as it goes. Order matters: the dialog is closed with its negative button before the
 * city field is clicked, and the final choice is checked by the list closing while the field keeps
 * showing the chosen city.
 */
package net.evnedex.uikit

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import java.io.File
import net.evnedex.uikit.appdialog.AppDialog
import net.evnedex.uikit.appdialog.rememberAppDialogState
import net.evnedex.uikit.autoscroll.autoScroll
import net.evnedex.uikit.button.BaseButton
import net.evnedex.uikit.checkbox.BaseCheckbox
import net.evnedex.uikit.input.Input
import net.evnedex.uikit.input.SelectableInput
import net.evnedex.uikit.input.verticalFlip
import net.evnedex.uikit.list.ListComponent
import net.evnedex.uikit.media3.RetryText
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.white
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Example of the kit's controls that no screen uses: Input, SelectableInput (its list opens in a
 * FullScreenAppDialog), AppDialog, ListComponent, BaseCheckbox, RetryText, autoScroll and
 * verticalFlip, on one TV-sized screen. It writes the screen's semantics tree to
 * kit-example/kit.txt and, under Robolectric's native graphics, a PNG of each window at each step
 * (see README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h720dp-land")
class KitExample {
    @get:Rule val compose = createComposeRule()

    /**
     * Created when the test class is built; the kit.example.dir system property can redirect it.
     */
    private val outDir = File(System.getProperty("kit.example.dir", "target/kit-example")).apply { mkdirs() }

    @Test
    fun kitExample() {
        compose.setContent {
            IdeskTheme {
                Row(Modifier.fillMaxSize().background(white).padding(24.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                    Column(Modifier.width(440.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Each control keeps its own remembered state inside the content, as on a
                        // real screen, so the test drives it only through clicks.
                        var name by remember { mutableStateOf("") }
                        Input(value = name, label = "Имя устройства", hint = "Например Холл 1", onValueChange = { name = it })
                        // A fixed value whose changes are ignored; it only shows how a password
                        // field looks.
                        Input(value = "секрет", label = "Пароль", isPassword = true, onValueChange = {})
                        var city by remember { mutableStateOf("Москва") }
                        SelectableInput(
                            selected = city,
                            items = listOf("Москва", "Самара", "Омск"),
                            rotation = 0f,
                            label = "Город",
                            onSelected = { city = it },
                        )
                        var checked by remember { mutableStateOf(true) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            BaseCheckbox(isChecked = checked, onChecked = { checked = it })
                            Text("Показывать бегущую строку")
                        }
                        Row { RetryText() }
                        val dialog = rememberAppDialogState()
                        BaseButton(text = "Открыть диалог", onClick = dialog::show)
                        AppDialog(state = dialog, subtitle = "Удалить сохранённые файлы?")
                    }
                    var room by remember { mutableStateOf("Зал 3") }
                    // Twelve rooms in a 360 dp high list, with Зал 3 marked as selected through
                    // itemIsSelected until another is clicked.
                    ListComponent(
                        modifier = Modifier.width(320.dp).height(360.dp),
                        items = (1..12).map { "Зал $it" },
                        itemIsSelected = { it == room },
                        onSelected = { room = it },
                    )
                    val scroll = rememberScrollState()
                    // Keyed on Unit, so the scroll starts once, on the first composition, and runs
                    // over 3000 ms.
                    LaunchedEffect(Unit) { scroll.autoScroll(durationMillis = 3000) }
                    // Twenty lines in a 160 dp column give the autoscroll something to move.
                    Column(Modifier.height(160.dp).width(240.dp).verticalScroll(scroll)) {
                        (1..20).forEach { Text("Строка $it прокручивается сама") }
                    }
                    Text("Повёрнутая подпись", Modifier.verticalFlip())
                }
            }
        }
        // Moves the test clock by the same 3000 ms given to autoScroll, so the first capture shows
        // the column after that span.
        compose.mainClock.advanceTimeBy(3000)
        outDir.resolve("kit.txt").writeText(compose.onRoot().printToString())
        snapshot("1-screen")

        compose.onNodeWithText("Открыть диалог").performClick()
        compose.onNodeWithText("Удалить сохранённые файлы?").assertExists()
        snapshot("2-dialog")
        // Closes the dialog first, so the next click reaches the city field rather than the
        // dialog.
        compose.onNodeWithText(ApplicationProvider.getApplicationContext<Application>().getString(R.string.default_dialog_negative))
            .performClick()

        // Москва is the field's current value; clicking it opens the list, which opens in a second
        // window.
        compose.onNodeWithText("Москва").performClick()
        compose.onNodeWithText("Самара").assertExists()
        snapshot("3-list")
        compose.onNodeWithText("Омск").performClick()
        // After the choice the list is gone, and Омск remains as the field's value.
        compose.onNodeWithText("Самара").assertDoesNotExist()
        compose.onNodeWithText("Омск").assertExists()
    }

    /** A PNG of each window (the screen, then each dialog), only under native graphics. */
    private fun snapshot(name: String) {
        // Without native graphics there is nothing to draw into, so default runs write only
        // kit.txt.
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        compose.waitForIdle()
        // Reads the hidden platform class WindowManagerGlobal by reflection. Its mViews field
        // holds the root view of every window added through the window manager, dialogs included,
        // which the compose root alone does not reach.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        views.forEachIndexed { index, view ->
            if (view.width == 0 || view.height == 0) return@forEachIndexed
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // Drawing runs on the UI thread, as views expect.
            compose.runOnUiThread { view.draw(Canvas(bitmap)) }
            // The index is the view's position in mViews. PNG is lossless, so the quality value
            // 100 has no effect.
            outDir.resolve("$name-$index.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
