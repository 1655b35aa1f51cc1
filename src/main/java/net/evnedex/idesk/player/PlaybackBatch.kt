package net.evnedex.idesk.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An aggregated playback batch: a unique batch id plus the per-media hourly
 * items. See [PlaybackAggregator].
 */
@Serializable
data class PlaybackBatch(
    @SerialName("batch_uuid") val batchUuid: String,
    val items: List<PlaybackItem>,
)
