/*
 * Serializable wrapper for ticker boards; a missing boards field decodes as an empty list.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.Serializable

@Serializable
data class TickerResponse(
    val boards: List<TickerBoard> = emptyList(),
)
