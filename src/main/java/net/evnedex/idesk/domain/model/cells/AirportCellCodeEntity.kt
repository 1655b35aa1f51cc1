/*
 * Pairs a code with its name; equality and hashing use both.
 */
package net.evnedex.idesk.domain.model.cells

data class AirportCellCodeEntity(
    val code: String,
    val name: String,
)
