package net.evnedex.idesk.ui.cells.events

import net.evnedex.idesk.domain.model.cells.events.EventLanguage

/**
 * File-private callable that passes each language argument unchanged to columnHall.
 */
private object ColumnHallLabel : (EventLanguage) -> String by { it.columnHall }
