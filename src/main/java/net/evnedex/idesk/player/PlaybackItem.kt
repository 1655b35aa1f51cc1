package net.evnedex.idesk.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A media's time on a cell within an aggregated bucket. */
@Serializable
data class PlaybackItem(
    @SerialName("board_id") val boardId: Long,
    @SerialName("cell_id") val cellId: Long,
    @SerialName("media_id") val mediaId: Long,
    @SerialName("bucket_started_at") val bucketStartedAt: String,
    val seconds: Int,
    val impressions: Int,
)
