/*
 * Serializable record holding a device's numeric id and its name string.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.Serializable

@Serializable
data class PairedDevice(
    val id: Long,
    val name: String,
)
