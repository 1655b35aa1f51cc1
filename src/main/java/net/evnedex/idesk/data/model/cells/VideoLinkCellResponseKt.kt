/*
 * Maps a video-link cell to its domain entity, passing 0L for both numeric arguments.
 */
package net.evnedex.idesk.data.model.cells

import net.evnedex.idesk.domain.model.cells.VideoLinkCellEntity

fun VideoLinkCellResponse.toEntity(): VideoLinkCellEntity {
    return VideoLinkCellEntity(
        0L,
        link,
        0L,
        cellType,
    )
}
