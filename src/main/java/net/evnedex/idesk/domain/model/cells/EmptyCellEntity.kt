/*
 * A single shared cell object whose only member is the Unknown cell type.
 */
package net.evnedex.idesk.domain.model.cells

import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.cells.base.CellEntity

object EmptyCellEntity : CellEntity {
    override val cellType: CellType = CellType.Unknown
}
