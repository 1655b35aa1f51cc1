/*
 * Lists the media kinds a payload can declare; Unknown covers any other value.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.Serializable

@Serializable(with = MediaTypeSerializer::class)
enum class MediaType {
    Image, Video, Unknown
}
