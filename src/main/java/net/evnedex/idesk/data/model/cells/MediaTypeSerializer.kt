/*
 * Converts media type strings to MediaType and back, writing each value as a lowercase JSON
 * string.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MediaTypeSerializer : KSerializer<MediaType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("MediaType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): MediaType {
        // Matching is case-sensitive, so "Image" or an unlisted value such as "audio" decodes to
        // Unknown instead of throwing.
        return when (decoder.decodeString()) {
            "image" -> MediaType.Image
            "video" -> MediaType.Video
            else -> MediaType.Unknown
        }
    }

    override fun serialize(encoder: Encoder, value: MediaType) {
        // Lowercasing gives "image" or "video", which decode matches; Unknown writes "unknown",
        // which reads back as Unknown.
        encoder.encodeString(value.name.lowercase())
    }
}
