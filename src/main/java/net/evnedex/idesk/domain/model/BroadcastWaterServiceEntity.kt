/*
 * Water service settings: an enabled flag plus an options entity holding coordinates.
 */
package net.evnedex.idesk.domain.model

data class BroadcastWaterServiceEntity(
    val enabled: Boolean,
    val options: BroadcastWaterServiceOptionsEntity
)
