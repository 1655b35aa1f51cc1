/*
 * Holds one decoded playlist entry. Its type is read through MediaTypeSerializer, and if the id
 * key is absent, mediaId is null.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SlideshowPlaylistItemResponse(
    val duration: Long,
    @Serializable(with = MediaTypeSerializer::class)
    val type: MediaType,
    @SerialName("media_path")
    val media: String,
    @SerialName("id")
    val mediaId: Long? = null
)
