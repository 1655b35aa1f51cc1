/*
 * Serializable currency service settings; options decode to null when missing.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.Serializable

@Serializable
data class BroadcastCurrencyServiceResponse(
    val enabled: Boolean,
    val options: BroadcastCurrencyServiceOptionsResponse? = null,
)
