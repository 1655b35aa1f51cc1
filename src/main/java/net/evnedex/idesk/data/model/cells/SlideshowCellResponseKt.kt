/*
 * Turns slideshow cell responses into domain entities. The cell mapper filters the cell's
 * playlist, then hands each remaining item to the item mapper.
 */
@file:JvmName("SlideshowCellResponseKt")

package net.evnedex.idesk.data.model.cells

import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.domain.model.cells.SlideshowPlaylistItemEntity
import net.evnedex.idesk.di.toServerUrl

fun SlideshowCellResponse.toEntity(): SlideshowCellEntity {
    // Items whose type decoded to MediaType.Unknown are dropped before mapping, so the entity's
    // playlist can be shorter than the response's, or empty.
    return SlideshowCellEntity(
        id = this.id,
        boardId = this.boardId,
        cellType = this.cellType,
        playlist = this.playlist.filter { it.type != MediaType.Unknown }.map { it.toEntity() }
    )
}

/**
 * A relative path is resolved against the API host; an absolute URL is kept.
 */
fun SlideshowPlaylistItemResponse.toEntity(): SlideshowPlaylistItemEntity {
    return SlideshowPlaylistItemEntity(
        duration = this.duration,
        type = this.type,
        media = this.media.toServerUrl(),
        mediaId = this.mediaId
    )
}
