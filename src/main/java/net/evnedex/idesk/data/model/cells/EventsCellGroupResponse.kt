package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cell-group DTO.
 *
 *   title              — cell-group heading
 *   titleTranslations  — localized versions of the heading
 *   arrow              — optional arrow value
 *   note               — optional note
 *   noteTranslations   — localized notes
 *   halls              — list of halls in this group
 */
@Serializable
data class EventsCellGroupResponse(
    @SerialName("title")
    val title: String,
    @SerialName("title_translations")
    @Serializable(with = TranslationsSerializer::class)
    val titleTranslations: Map<String, String>? = null,
    @SerialName("arrow")
    val arrow: String? = null,
    @SerialName("note")
    val note: String? = null,
    @SerialName("note_translations")
    @Serializable(with = TranslationsSerializer::class)
    val noteTranslations: Map<String, String>? = null,
    @SerialName("halls")
    val halls: List<EventsHallResponse> = emptyList()
)
