/*
 * Holds the settings and content of an events cell and draws it on a broadcast board. It does this
 * by handing the whole entity to the EventsCell composable, together with the board's logo URL and
 * the caller's visibility flag.
 */
package net.evnedex.idesk.domain.model.cells

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.cells.base.CellEntity
import net.evnedex.idesk.domain.model.cells.events.EventItem
import net.evnedex.idesk.domain.model.cells.events.EventLanguage
import net.evnedex.idesk.domain.model.cells.events.EventsGroup
import net.evnedex.idesk.domain.model.cells.events.EventsHall
import net.evnedex.idesk.domain.model.cells.events.EventsLayout
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.idesk.ui.cells.events.EventsCell

/**
 * Implements CellEntity, so a board renderer can call Content without knowing the concrete cell
 * type. As a data class it stores the lists exactly as given.
 */
data class EventsCellEntity(
    val id: Long,
    override val cellType: CellType,
    val layout: EventsLayout,
    val languages: List<EventLanguage>,
    val alternateLanguages: Boolean,
    val intervalSec: Int,
    val halls: List<EventsHall>,
    val groups: List<EventsGroup>,
    val events: List<EventItem>
): CellEntity {

    @Composable
    override fun Content(
        modifier: Modifier,
        board: BroadcastBoardEntity,
        screenOrientation: ScreenOrientation,
        isVisible: Boolean
    ) {
        EventsCell(
            cell = this,
            logoUrl = board.logoUrl,
            isVisible = isVisible,
            modifier = modifier
        )
    }
}
