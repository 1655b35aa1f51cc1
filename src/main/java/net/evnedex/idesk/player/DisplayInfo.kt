/*
 * Holds a display's optional name, width, height, refresh rate and hdr strings for kotlinx
 * serialization.
 */
package net.evnedex.idesk.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name and hdr have defaults, so width, height and refresh_hz must be present when decoding.
 */
@Serializable
data class DisplayInfo(
    val name: String? = null,
    val width: Int,
    val height: Int,
    @SerialName("refresh_hz") val refreshHz: Int,
    val hdr: List<String> = emptyList(),
)
