/*
 * Describes one event in a cell's serialized payload, mapping snake_case JSON keys to properties
 * and applying defaults for absent keys, with title translations decoded through
 * TranslationsSerializer.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required: a missing is_private decodes as false, missing lists as empty, and every
 * other absent field as null.
 */
@Serializable
data class EventsCellEventResponse(
    val id: Long,
    @SerialName("is_private")
    val isPrivate: Boolean = false,
    val title: String? = null,
    @SerialName("title_translations")
    @Serializable(with = TranslationsSerializer::class)
    val titleTranslations: Map<String, String>? = null,
    @SerialName("logo_path")
    val logoPath: String? = null,
    @SerialName("show_before_min")
    val showBeforeMin: Int? = null,
    @SerialName("hall_ids")
    val hallIds: List<Long> = emptyList(),
    val sessions: List<EventsCellSessionResponse> = emptyList(),
)
