/*
 * Serializable cell response with no fields, whose cellType always reports Unknown.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType

@Serializable
class EmptyCellResponse : CellResponse {
    /**
     * Getter-only with no backing field, so it is never written out when serialized.
     */
    override val cellType: CellType
        get() = CellType.Unknown
}
