/*
 * Converts the decoded events-cell payload into the domain EventsCellEntity. The response class
 * holds raw fields with defaults, so missing keys become nulls or empty lists. Private extension
 * helpers turn halls, sessions and text-plus-translations pairs into domain values. toEntity then
 * combines them, applying fallbacks and range clamps. A text with no translations still becomes a
 * LocalizedText, with an empty translation map and a null string as an empty base text.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType
import java.time.LocalDate
import java.time.LocalTime
import net.evnedex.idesk.domain.model.cells.EventsCellEntity
import net.evnedex.idesk.domain.model.cells.events.EventArrow
import net.evnedex.idesk.domain.model.cells.events.EventItem
import net.evnedex.idesk.domain.model.cells.events.EventLanguage
import net.evnedex.idesk.domain.model.cells.events.EventSession
import net.evnedex.idesk.domain.model.cells.events.EventsGroup
import net.evnedex.idesk.domain.model.cells.events.EventsHall
import net.evnedex.idesk.domain.model.cells.events.EventsLayout
import net.evnedex.idesk.domain.model.cells.events.LocalizedText
import net.evnedex.idesk.di.toServerUrl

/**
 * Only cellType has no default, so decoding needs that key; every other field may be absent.
 */
@Serializable
data class EventsCellResponse(
    val id: Long = 0,
    @SerialName("cell_type") override val cellType: CellType,
    val layout: String? = null,
    val languages: List<String>? = null,
    @SerialName("language_mode") val languageMode: String? = null,
    @SerialName("interval_sec") val intervalSec: Int? = null,
    val halls: List<EventsCellHallResponse> = emptyList(),
    val groups: List<EventsCellGroupResponse> = emptyList(),
    val events: List<EventsCellEventResponse> = emptyList(),
) : CellResponse

// ── Хелперы: строка + переводы → LocalizedText ───────────────────────────
private fun String?.txt(tr: Map<String, String>?) = LocalizedText(orEmpty(), tr ?: emptyMap())

// ── Mapper: EventsHallResponse (базовый) → EventsHall ────────────────────
private fun EventsHallResponse.toHall(arrow: EventArrow = EventArrow.Here) = EventsHall(
    id       = id,
    name     = name.txt(nameTranslations),
    location = location?.txt(locationTranslations),
    arrow    = arrow,
    note     = null,
)

// ── Mapper: EventsCellHallResponse (из cell-ответа) → EventsHall ─────────
private fun EventsCellHallResponse.toHall() = EventsHall(
    id       = id,
    name     = name.txt(nameTranslations),
    location = location?.txt(locationTranslations),
    arrow    = EventArrow.of(arrow.orEmpty()),
    note     = note?.takeIf { it.isNotBlank() }?.txt(noteTranslations),
)

// ── Mapper: EventsCellSessionResponse → EventSession ─────────────────────
private fun EventsCellSessionResponse.toSession(): EventSession? =
    runCatching {
        // Any parse failure in the date or either time makes runCatching yield null, and the
        // caller drops it with mapNotNull, so one malformed session is skipped without failing the
        // whole cell.
        EventSession(
            date      = LocalDate.parse(date),
            start     = LocalTime.parse(timeStart),
            end       = LocalTime.parse(timeEnd),
        )
    }.getOrNull()

// ── Mapper: EventsCellResponse → EventsCellEntity ────────────────────────
fun EventsCellResponse.toEntity(): EventsCellEntity {
    // Codes that EventLanguage.of rejects are dropped and duplicates are removed, keeping
    // first-seen order. If nothing survives, including for null or empty input, the list falls
    // back to Ru alone.
    val parsedLangs = (languages ?: emptyList())
        .mapNotNull { EventLanguage.of(it) }
        .distinct()
        .ifEmpty { listOf(EventLanguage.Ru) }

    // The interval defaults to 10 and is clamped to 5..120, so 3 becomes 5 and 300 becomes 120.
    // alternateLanguages is true only for the exact string "alternate". A private event or a blank
    // logo path gives no logo. A path starting with "http" is kept unchanged, and any other path
    // goes through toServerUrl. showBeforeMin defaults to 0 and is clamped to 0..240, so 500
    // becomes 240.
    return EventsCellEntity(
        id                   = id,
        cellType             = cellType,
        layout               = EventsLayout.of(layout.orEmpty()),
        languages            = parsedLangs,
        alternateLanguages   = languageMode == "alternate",
        intervalSec          = (intervalSec ?: 10).coerceIn(5, 120),
        halls                = halls.map { it.toHall() },
        groups               = groups.map { group ->
            EventsGroup(
                title   = group.title.txt(group.titleTranslations),
                arrow   = EventArrow.of(group.arrow.orEmpty()),
                note    = group.note?.takeIf { it.isNotBlank() }?.txt(group.noteTranslations),
                halls   = group.halls.map { it.toHall() },
            )
        },
        events               = events.map { ev ->
            EventItem(
                id          = ev.id,
                isPrivate   = ev.isPrivate,
                title       = ev.title.txt(ev.titleTranslations),
                logoUrl     = ev.logoPath
                    ?.takeIf { !ev.isPrivate && it.isNotBlank() }
                    ?.let { if (it.startsWith("http")) it else it.toServerUrl() },
                showBeforeMin = (ev.showBeforeMin ?: 0).coerceIn(0, 240),
                hallIds     = ev.hallIds,
                sessions    = ev.sessions.mapNotNull { it.toSession() },
            )
        },
    )
}
