package net.evnedex.idesk.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One decoder as MediaCodecList describes it. [hardware] is null before API 29, where Android
 * doesn't say; the size limits are set for video decoders only.
 */
@Serializable
data class DecoderInfo(
    val name: String,
    val types: List<String>,
    val hardware: Boolean? = null,
    @SerialName("max_width") val maxWidth: Int? = null,
    @SerialName("max_height") val maxHeight: Int? = null,
)
