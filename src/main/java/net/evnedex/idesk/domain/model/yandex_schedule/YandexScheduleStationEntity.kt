package net.evnedex.idesk.domain.model.yandex_schedule

/**
 * Остановка с расписанием
 */
data class YandexScheduleStationEntity(
    /** Название остановки */
    val title: String,
    /** Тип станции */
    val stationType: StationType,
    /** Тип транспорта */
    val transportType: TransportType
)
