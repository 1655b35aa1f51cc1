/*
 * Supplies fixed demo data for previews of the events screen: four halls, three hall groups and
 * several ready-made event lists. Events are linked to halls only through the numeric hallIds,
 * which must match the ids of the hall objects. Every event is built by the private event helper,
 * which gives it a single session dated LocalDate.now() at the moment of the call, so the lists
 * always fall on the current day. The groups getter builds a new list on every access, but it
 * reuses the same hall instances declared here.
 */
package net.evnedex.idesk.ui.cells.events

import java.time.LocalDate
import java.time.LocalTime
import net.evnedex.idesk.domain.model.cells.events.EventArrow
import net.evnedex.idesk.domain.model.cells.events.EventItem
import net.evnedex.idesk.domain.model.cells.events.EventLanguage
import net.evnedex.idesk.domain.model.cells.events.EventSession
import net.evnedex.idesk.domain.model.cells.events.EventsGroup
import net.evnedex.idesk.domain.model.cells.events.EventsHall
import net.evnedex.idesk.domain.model.cells.events.LocalizedText

/**
 * Демо-данные для превью «Мероприятий».
 */
object EventsPreviewData {

    /**
     * Fixed list in the order Ru, then En, created once with the object.
     */
    val languages: List<EventLanguage> = listOf(EventLanguage.Ru, EventLanguage.En)

    // ── Общая сетка залов ────────────────────────────────────────────────────
    val hallMoscow = EventsHall(
        id = 1,
        name = LocalizedText("Зал «Москва»", mapOf("en" to "Moscow Hall", "zh" to "莫斯科厅")),
        location = LocalizedText("2 этаж", mapOf("en" to "2nd floor", "zh" to "2楼")),
        arrow = EventArrow.Right,
        note = null,
    )
    /**
     * This is the only hall with note set, so previews show one hall with a floor label
     * and three without it.
     */
    val hallNeva = EventsHall(
        id = 2,
        name = LocalizedText("Зал «Нева»", mapOf("en" to "Neva Hall", "zh" to "涅瓦厅")),
        location = LocalizedText("2 этаж", mapOf("en" to "2nd floor", "zh" to "2楼")),
        arrow = EventArrow.Up,
        note = LocalizedText("2 эт.", mapOf("en" to "2nd fl.", "zh" to "2楼")),
    )
    /**
     * Id 3 is the hall used by Презентация in groupEvents and by events 3 and 7 in listEvents. It
     * is the only hall whose arrow is Here.
     */
    val hallOnega = EventsHall(
        id = 3,
        name = LocalizedText("Зал «Онега»", mapOf("en" to "Onega Hall", "zh" to "奥涅加厅")),
        location = LocalizedText("1 этаж", mapOf("en" to "1st floor", "zh" to "1楼")),
        arrow = EventArrow.Here,
        note = null,
    )
    /**
     * Ladoga shares the first group with Moscow, so that group holds two halls and the other two
     * groups hold one each.
     */
    val hallLadoga = EventsHall(
        id = 4,
        name = LocalizedText("Зал «Ладога»", mapOf("en" to "Ladoga Hall", "zh" to "拉多加厅")),
        location = LocalizedText("1 этаж", mapOf("en" to "1st floor", "zh" to "1楼")),
        arrow = EventArrow.Left,
        note = null,
    )

    /**
     * Ordered by id 1 to 4. The hallIds used in the event builders below point into this set, and
     * any hallId outside 1..4 would match no hall here. In listEvents14, event i goes to hall i %
     * 4 + 1. For example, i = 10 gives hall 3, 11 gives 4, 12 gives 1, 13 gives 2 and 14 gives 3.
     * Each extra event runs from i:00 to i:30, so the extra events cover 10:00 to 14:30. In
     * groupEvents, events 1 to 4 go to halls 1, 3, 2 and 4, one event per hall.
     */
    val halls: List<EventsHall> = listOf(hallMoscow, hallNeva, hallOnega, hallLadoga)

    // ── Мероприятия ──────────────────────────────────────────────────────────
    // Удобный конструктор: одна сессия в текущую дату.
    private fun event(
        id: Long,
        title: String,
        startTime: String,
        endTime: String,
        hallIds: List<Long>,
        isPrivate: Boolean = false,
        translations: Map<String, String> = emptyMap(),
    ): EventItem {
        // LocalTime.parse accepts both "HH:mm" and "HH:mm:ss". So "00:01" becomes 00:01:00 and
        // "23:59:59" keeps its seconds, and a malformed string throws DateTimeParseException.
        // Sessions built for back-to-back events share a boundary. In mainWithNext, one session
        // ends at 23:00 and the next starts at 23:00, and likewise at 23:30. Because the date is
        // read on each call, calling the same builder before and after midnight gives sessions on
        // different days.
        val session = EventSession(
            date = LocalDate.now(),
            start = LocalTime.parse(startTime),
            end = LocalTime.parse(endTime),
        )
        // Every event gets showBeforeMin 0 and a null logoUrl, so the events differ only by id, title,
        // time, hall and the private flag. Each event has exactly one session.
        return EventItem(
            id = id,
            isPrivate = isPrivate,
            title = LocalizedText(title, translations),
            logoUrl = null,
            showBeforeMin = 0,
            hallIds = hallIds,
            sessions = listOf(session),
        )
    }

    /** Одно мероприятие почти на весь день. */
    fun singleEvent(): List<EventItem> = listOf(
        event(
            id = 1,
            title = "Форум розничной торговли 2026",
            startTime = "00:01",
            endTime = "23:59:59",
            hallIds = listOf(1L),
        ),
    )

    /** Главное мероприятие и следующие за ним в том же зале. */
    fun mainWithNext(): List<EventItem> = listOf(
        event(
            id = 1,
            title = "Форум розничной торговли 2026",
            startTime = "00:01",
            endTime = "23:00",
            hallIds = listOf(1L),
        ),
        event(
            id = 2,
            title = "Стратегическая сессия",
            startTime = "23:00",
            endTime = "23:30",
            hallIds = listOf(1L),
        ),
        event(
            id = 3,
            title = "Частное мероприятие",
            startTime = "23:30",
            endTime = "23:59:59",
            hallIds = listOf(1L),
            isPrivate = true,
        ),
    )

    /**
     * 9 событий.
     * Одно событие — с длинным названием.
     * Одно частное.
     */
    fun listEvents(): List<EventItem> = listOf(
        event(1, "Форум розничной торговли 2026", "00:01", "23:59", listOf(1), translations = mapOf("en" to "Retail Forum 2026")),
        event(2, "Конференция «Цифровые вывески в ритейле»", "12:00", "14:00", listOf(2), translations = mapOf("en" to "Digital Signage in Retail Conference")),
        event(3, "Презентация", "13:00", "14:00", listOf(3), translations = mapOf("en" to "Presentation")),
        event(4, "Очень длинное название мероприятия, которое не помещается в одну строку списка", "14:00", "15:00", listOf(4)),
        event(5, "Частное мероприятие", "15:00", "16:00", listOf(1), isPrivate = true),
        event(6, "Мастер-класс", "16:00", "17:00", listOf(2), translations = mapOf("en" to "Workshop")),
        event(7, "Круглый стол", "17:00", "18:00", listOf(3), translations = mapOf("en" to "Round table")),
        event(8, "Тренинг по продажам", "18:00", "19:00", listOf(4), translations = mapOf("en" to "Sales training")),
        event(9, "Вечерний приём", "19:00", "21:00", listOf(1), translations = mapOf("en" to "Evening reception")),
    )

    /** 14 событий: список выше и ещё пять с 10:00 до 14:30. */
    fun listEvents14(): List<EventItem> = listEvents() + (10..14).map { i ->
        event(
            id = i.toLong(),
            title = "Мероприятие $i",
            startTime = "%02d:00".format(i),
            endTime = "%02d:30".format(i),
            hallIds = listOf((i % 4 + 1).toLong()),
        )
    }

    // ── Группировка ──────────────────────────────────────────────────────────

    val groups: List<EventsGroup>
        get() = listOf(
            EventsGroup(
                title = LocalizedText("Налево", mapOf("en" to "Left", "zh" to "向左")),
                arrow = EventArrow.Left,
                note = null,
                halls = listOf(hallMoscow, hallLadoga),
            ),
            EventsGroup(
                title = LocalizedText("Прямо", mapOf("en" to "Straight ahead", "zh" to "直行")),
                arrow = EventArrow.Top,
                note = null,
                halls = listOf(hallOnega),
            ),
            EventsGroup(
                title = LocalizedText("2 этаж", mapOf("en" to "2nd floor", "zh" to "2楼")),
                arrow = EventArrow.TopRight,
                note = LocalizedText("Лестница и лифт справа", mapOf("en" to "Stairs and lift on the right")),
                halls = listOf(hallNeva),
            ),
        )

    /** Набор событий для групп — каждое событие в своём зале. */
    fun groupEvents(): List<EventItem> = listOf(
        event(1, "Форум розничной торговли 2026", "00:01", "23:59", listOf(1L), translations = mapOf("en" to "Retail Forum 2026")),
        event(2, "Презентация", "13:00", "14:00", listOf(3L), translations = mapOf("en" to "Presentation")),
        event(3, "Частное мероприятие", "15:00", "16:00", listOf(2L), isPrivate = true),
        event(4, "Мастер-класс", "16:00", "17:00", listOf(4L), translations = mapOf("en" to "Workshop")),
    )
}
