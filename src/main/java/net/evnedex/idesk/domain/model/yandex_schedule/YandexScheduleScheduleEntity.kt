package net.evnedex.idesk.domain.model.yandex_schedule

import kotlinx.datetime.LocalDateTime

/**
 * Расписание рейса
 */
data class YandexScheduleScheduleEntity(
    /** Номер/Название рейса */
    val number: String,
    /** Описание рейса */
    val title: String,
    /** Имя перевозчика */
    val carrier: String,
    val vehicle: String?, // vehicle эта модель транспорта
    /** Время отправления рейса */
    val departure: LocalDateTime?,
    /** Время прибытия рейса */
    val arrival: LocalDateTime?,
    /** Дни, в связи с которыми рейс доступен */
    val days: String,
    val atMs: Long? = null,
) {
    /**
     * Departure wins when both times are set. Arrival is the fallback, and the result is null only
     * when both are missing.
     */
    val time: LocalDateTime? get() = departure ?: arrival
}
