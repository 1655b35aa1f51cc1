/*
 * Holds a hall record decoded from JSON: id and name are required, while location and both
 * translation maps are optional.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent optional keys decode to null, and both translation maps are read through
 * TranslationsSerializer instead of the default map serializer.
 */
@Serializable
data class EventsHallResponse(
    val id: Long,
    val name: String,
    @SerialName("name_translations")
    @Serializable(TranslationsSerializer::class)
    val nameTranslations: Map<String, String>? = null,
    val location: String? = null,
    @SerialName("location_translations")
    @Serializable(TranslationsSerializer::class)
    val locationTranslations: Map<String, String>? = null,
)
