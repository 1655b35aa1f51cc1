/*
 * Common type for decoded cells; ItemSerializer picks the concrete class from each object's
 * cell_type field.
 */
package net.evnedex.idesk.data.model.cells.base

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = ItemSerializer::class)
interface CellResponse {

    @SerialName("cell_type")
    val cellType: CellType
}
