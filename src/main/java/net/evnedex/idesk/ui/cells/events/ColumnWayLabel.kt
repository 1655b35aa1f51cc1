package net.evnedex.idesk.ui.cells.events

import net.evnedex.idesk.domain.model.cells.events.EventLanguage

/**
 * Visible only inside this file; calls columnWay with the given language.
 */
private object ColumnWayLabel : (EventLanguage) -> String by { it.columnWay }
