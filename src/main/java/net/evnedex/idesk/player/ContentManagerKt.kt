/*
 * Gathers and rewrites the media keys of every Slideshow cell in a broadcast: mediaUrls lists the
 * distinct keys, and withMedia returns a copy with each key mapped through resolve.
 */
@file:JvmName("ContentManagerKt")

package net.evnedex.idesk.player

import net.evnedex.idesk.domain.model.BroadcastEntity
import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity

/** Every distinct Slideshow media key in a broadcast (the things to download). */
fun mediaUrls(broadcast: BroadcastEntity): List<String> =
    broadcast.blocks
        .flatMap { it.board.cells }
        .filterIsInstance<SlideshowCellEntity>()
        .flatMap { it.playlist }
        .map { it.media }
        .distinct()

/** The broadcast with every Slideshow media key replaced via [resolve]. */
fun BroadcastEntity.withMedia(resolve: (String) -> String): BroadcastEntity =
    copy(
        blocks = blocks.map { block ->
            block.copy(
                board = block.board.copy(
                    cells = block.board.cells.map { cell ->
                        if (cell is SlideshowCellEntity) {
                            // resolve runs once per playlist item, so a key that appears twice is
                            // resolved twice.
                            cell.copy(playlist = cell.playlist.map { it.copy(media = resolve(it.media)) })
                        } else {
                            // Non-Slideshow cells are kept as the same instance.
                            cell
                        }
                    },
                ),
            )
        },
    )

/**
 * Five minutes in milliseconds: 5 × 60,000 = 300,000.
 */
internal const val MISSING_RETRY_MS = 5 * 60_000L
