/*
 * Holds two composable lambdas that render sample list content. The first is a padded, full-width
 * ListComponent of seventeen string rows in which one row is marked selected. The second is a
 * single full-width ListItemComponent with an empty trailing lambda.
 */
package net.evnedex.uikit.list

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The object is internal, so these lambdas are visible only inside the module, and because they
 * are vars they can be reassigned.
 */
internal object ComposableSingletonsListComponentKt {
    /**
     * itemIsSelected is a substring test, so "00023 | Тест горизонтальный" matches while "0002 |
     * …" and "0003 | …" do not, leaving exactly one of the seventeen rows selected.
     */
    internal var longListWithSelection: @Composable () -> Unit = {
        val list = listOf(
            "0001 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "00023 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0002 | Тест горизонтальный",
            "0003 | Тест горизонтальный",
        )
        ListComponent(
            modifier = Modifier
                .padding(32.dp)
                .fillMaxWidth(),
            items = list,
            itemIsSelected = {
                it.contains("00023")
            }
        )
    }
    internal var singleItem: @Composable () -> Unit = {
        ListItemComponent(
            item = "0001 | Тест горизонтальный",
            modifier = Modifier.fillMaxWidth()
        ) {}
    }
}
