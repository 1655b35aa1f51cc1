/*
 * Holds a code and its name; equality covers both fields.
 */
package net.evnedex.idesk.domain.model.cells

data class RailwayCellCodeEntity(
    val code: String,
    val name: String,
)
