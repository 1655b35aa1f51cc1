package net.evnedex.idesk.domain.model.yandex_schedule

import kotlinx.datetime.LocalDateTime

/**
 * Расписание
 */
data class YandexScheduleEntity(
    /** Дата расписания */
    val date: LocalDateTime,
    /** Тип события */
    val type: EventType?,
    /** На остановке */
    val station: YandexScheduleStationEntity,
    /** Список рейсов с расписанием */
    val schedules: List<YandexScheduleScheduleEntity>,
)
