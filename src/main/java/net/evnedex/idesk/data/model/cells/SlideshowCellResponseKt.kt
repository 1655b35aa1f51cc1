@file:JvmName("SlideshowCellResponseKt")

package net.evnedex.idesk.data.model.cells

import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.domain.model.cells.SlideshowPlaylistItemEntity

/**
 * Unknown media types are dropped, so the result may be empty.
 */
fun SlideshowCellResponse.toEntity(): SlideshowCellEntity {
    return SlideshowCellEntity(
        id = this.id,
        boardId = this.boardId,
        cellType = this.cellType,
        playlist = this.playlist.filter { it.type != MediaType.Unknown }.map { it.toEntity() }
    )
}

/**
 * Path is joined to the fixed host unchanged, so it needs a leading slash.
 */
fun SlideshowPlaylistItemResponse.toEntity(): SlideshowPlaylistItemEntity {
    return SlideshowPlaylistItemEntity(
        duration = this.duration,
        type = this.type,
        media = "https://api.panel-service.example${this.media}",
        mediaId = this.mediaId
    )
}
