/*
 * Names the three layouts of the events cell and parses a layout string into one of them.
 */
package net.evnedex.idesk.domain.model.cells.events

enum class EventsLayout {
    List, Groups, Doorplate;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Groups" or an empty string yields List.
         */
        fun of(value: String): EventsLayout = when (value) {
            "groups" -> Groups
            "doorplate" -> Doorplate
            else -> List
        }
    }
}
