/*
 * Decodes a pairing status reply; any key left out decodes as null.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.Serializable

@Serializable
data class PairingStatusResponse(
    val status: String? = null,
    val token: String? = null,
    val device: PairedDevice? = null,
)
