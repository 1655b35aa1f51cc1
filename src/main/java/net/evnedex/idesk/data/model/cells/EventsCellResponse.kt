package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType

/**
 * Only cell_type is required when decoding; absent fields fall back to their defaults, so missing
 * lists become empty and missing settings become null.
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
