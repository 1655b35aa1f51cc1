/*
 * Holds a single water temperature as a Double, decoded through kotlinx.serialization.
 */
package net.evnedex.idesk.data.model.water

import kotlinx.serialization.Serializable

@Serializable
data class WaterResponse(
    val waterTemperature: Double
)
