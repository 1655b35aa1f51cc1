/*
 * Serializable snapshot of a device's hardware, OS and firmware identifiers, with optional
 * platform, chip, display and decoder details that default to empty.
 */
package net.evnedex.idesk.player

import kotlinx.serialization.Serializable

@Serializable
data class HardwareInfo(
    val manufacturer: String,
    val brand: String,
    val model: String,
    val device: String,
    val board: String,
    val hardware: String,
    val platform: String? = null,
    val soc: String? = null,
    val android: String,
    val firmware: String,
    val display: DisplayInfo? = null,
    val decoders: List<DecoderInfo> = emptyList(),
)
