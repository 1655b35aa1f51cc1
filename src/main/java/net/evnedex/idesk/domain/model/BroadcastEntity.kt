/*
 * Pairs a broadcast's id and name with its ordered list of blocks.
 */
package net.evnedex.idesk.domain.model

data class BroadcastEntity(
    val id: Long,
    val name: String,
    val blocks: List<BroadcastBlockEntity>
)
