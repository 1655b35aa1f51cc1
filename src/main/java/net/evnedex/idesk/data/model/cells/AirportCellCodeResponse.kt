/*
 * Serializable airport cell entry pairing a required code with a required name.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.Serializable

@Serializable
data class AirportCellCodeResponse(
    val code: String,
    val name: String,
)
