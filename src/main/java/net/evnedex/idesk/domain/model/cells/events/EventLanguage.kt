/*
 * Each language carries its code plus fixed strings for private events and for the today heading.
 */
package net.evnedex.idesk.domain.model.cells.events

/** Язык вывода. */
enum class EventLanguage(val code: String, val privateEvent: String, val today: String) {
    Ru("ru", "Частное мероприятие", "Мероприятия сегодня"),
    En("en", "Private event", "Today’s events"),
    Zh("zh", "私人活动", "今日活动");

    companion object {
        /**
         * Unlike EventArrow.of, an unmatched code gives null rather than a default.
         */
        fun of(code: String): EventLanguage? = entries.firstOrNull { it.code == code }
    }
}
