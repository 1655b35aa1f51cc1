/*
 * Pairs a code with its name; decoding fails if either key is missing.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.Serializable

@Serializable
data class RailwayCellCodeResponse(
    val code: String,
    val name: String,
)
