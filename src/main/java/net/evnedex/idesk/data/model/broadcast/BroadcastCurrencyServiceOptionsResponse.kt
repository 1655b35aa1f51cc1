/*
 * Holds the two required strings, from and to, decoded from JSON under those keys.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BroadcastCurrencyServiceOptionsResponse(
    @SerialName("from")
    val from: String,
    @SerialName("to")
    val to: String,
)
