/*
 * Holds an artboard cell's size, file path and fallback HTML, and draws it by passing itself, the
 * board layout, the screen orientation and the visibility flag to the ArtboardCell composable.
 */
package net.evnedex.idesk.domain.model.cells

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.cells.ArtboardCell

/**
 * fallbackContent takes the companion's HTML only when a caller passes no value of its own.
 */
data class ArtboardCellEntity(
    val id: Long,
    override val cellType: CellType,
    val width: Int,
    val height: Int,
    val filePath: String,
    val fallbackContent: String = DEFAULT_FALLBACK_HTML
) : CellEntity {

    @Composable
    override fun Content(
        modifier: Modifier,
        board: BroadcastBoardEntity,
        screenOrientation: ScreenOrientation,
        isVisible: Boolean
    ) {
        // The board's layout goes in as orientation, kept apart from the device screenOrientation.
        ArtboardCell(
            modifier = modifier,
            value = this,
            orientation = board.layout,
            screenOrientation = screenOrientation,
            isVisible = isVisible
        )
    }

    /**
     * Keeps the default HTML private, so outside code reaches it only through fallbackContent.
     */
    companion object {
        // HTML shown when the artboard content cannot be displayed
        private const val DEFAULT_FALLBACK_HTML = """
            <html>
                <body style='background:#f0f0f0;color:#333;font-size:24px;text-align:center;'>
                    Контент временно недоступен
                </body>
            </html>
        """
    }
}
