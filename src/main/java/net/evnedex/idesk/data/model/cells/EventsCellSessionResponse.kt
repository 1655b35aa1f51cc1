package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Сеанс мероприятия (расписание) ───────────────────────────────────────
@Serializable
data class EventsCellSessionResponse(
    val date: String,                   // LocalDate ISO
    @SerialName("time_start") val timeStart: String,   // LocalTime ISO
    @SerialName("time_end")   val timeEnd: String,
)
