/*
 * Decodes a hall record from JSON with kotlinx.serialization, mapping the snake_case translation
 * keys to camelCase properties and handing each translations map to TranslationsSerializer.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name must be present in the input; every other property falls back to null when its
 * key is missing.
 */
@Serializable
data class EventsCellHallResponse(
    val id: Long,
    val name: String,
    @SerialName("name_translations")
    @Serializable(with = TranslationsSerializer::class)
    val nameTranslations: Map<String, String>? = null,
    val location: String? = null,
    @SerialName("location_translations")
    @Serializable(with = TranslationsSerializer::class)
    val locationTranslations: Map<String, String>? = null,
    val arrow: String? = null,
    val note: String? = null,
    @SerialName("note_translations")
    @Serializable(with = TranslationsSerializer::class)
    val noteTranslations: Map<String, String>? = null
)
