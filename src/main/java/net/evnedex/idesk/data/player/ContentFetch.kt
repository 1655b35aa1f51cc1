/*
 * Pairs player content with an ETag string that may be null.
 */
package net.evnedex.idesk.data.player

data class ContentFetch(
    val content: PlayerContentResponse,
    val etag: String?
)
