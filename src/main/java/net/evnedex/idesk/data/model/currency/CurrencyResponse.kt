/*
 * Holds a single currency value as a Double, decoded through kotlinx.serialization.
 */
package net.evnedex.idesk.data.model.currency

import kotlinx.serialization.Serializable

@Serializable
data class CurrencyResponse(
    val currency: Double
)
