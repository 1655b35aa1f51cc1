package net.evnedex.idesk.domain.model.cells.events

/** Событие с сеткой показов. */
data class EventItem(
    val id: Long,
    val isPrivate: Boolean,
    val title: LocalizedText,
    val logoUrl: String?,
    val showBeforeMin: Int,
    val hallIds: List<Long>,
    val sessions: List<EventSession>,
) {
    /** Заголовок с учётом приватности. */
    fun displayTitle(language: EventLanguage): String =
        if (isPrivate) language.privateEvent else title.get(language)
}
