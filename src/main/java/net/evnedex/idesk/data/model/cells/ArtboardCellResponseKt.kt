/*
 * Maps an artboard response to its domain entity, filling a missing id and passing the file path
 * through toServerUrl.
 */
package net.evnedex.idesk.data.model.cells

import net.evnedex.idesk.domain.model.cells.ArtboardCellEntity
import net.evnedex.idesk.di.toServerUrl

fun ArtboardCellResponse.toEntity(): ArtboardCellEntity {
    return ArtboardCellEntity(
        id = this.id ?: generateId(),
        cellType = this.cellType,
        width = this.width,
        height = this.height,
        filePath = this.filePath.toServerUrl()
    )
}

/**
 * The id is the current time in epoch milliseconds, so it grows with the clock.
 */
private fun generateId(): Long {
    return System.currentTimeMillis()
}
