package net.evnedex.idesk.ui.cells.events

import net.evnedex.idesk.domain.model.cells.events.EventLanguage

/**
 * Visible only inside this file; calls columnTime with the given language.
 */
private object ColumnTimeLabel : (EventLanguage) -> String by { it.columnTime }
