package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.Serializable

/**
 * Every field lacks a default, so decoding fails when "blocks" is absent.
 */
@Serializable
data class BroadcastResponse(
    val id: Long,
    val name: String,
    val blocks: List<BroadcastBlockResponse>
)
