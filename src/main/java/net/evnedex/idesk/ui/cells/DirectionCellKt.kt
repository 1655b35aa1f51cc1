package net.evnedex.idesk.ui.cells

import androidx.compose.runtime.Composable
import net.evnedex.idesk.data.model.cells.Direction
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.cells.DirectionCellEntity

/**
 * Singleton composable lambdas for [DirectionCell] previews.
 */
object ComposableSingletonsDirectionCellKt {
    /**
     * Preview content: draws one DirectionCell from a fixed entity pointing BottomRight, with
     * mediaWeight 0.5f; it reads no outside state.
     */
    internal var directionCellPreview: @Composable () -> Unit = {
        // The modifier is left at its default value.
        DirectionCell(
            value = DirectionCellEntity(
                1L,
                "Тестовая подпись",
                Direction.BottomRight,
                0L,
                CellType.Direction,
                "",
            ),
            mediaWeight = 0.5f,
        )
    }
}
