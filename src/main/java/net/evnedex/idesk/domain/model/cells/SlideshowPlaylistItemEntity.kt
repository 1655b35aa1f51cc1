/*
 * One slideshow playlist entry with a duration, media type, media string and optional id.
 */
package net.evnedex.idesk.domain.model.cells

import net.evnedex.idesk.data.model.cells.MediaType

data class SlideshowPlaylistItemEntity(
    val duration: Long,
    val type: MediaType,
    val media: String,
    val mediaId: Long? = null,
)
