package net.evnedex.idesk.ui.cells.events

import net.evnedex.idesk.domain.model.cells.events.EventLanguage

/**
 * File-private callable; invoking it with a language just forwards to columnEvent.
 */
private object ColumnEventLabel : (EventLanguage) -> String by { it.columnEvent }
