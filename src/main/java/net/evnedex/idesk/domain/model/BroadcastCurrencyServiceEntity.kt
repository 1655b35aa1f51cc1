/*
 * Holds the currency service's on/off flag together with its options entity.
 */
package net.evnedex.idesk.domain.model

data class BroadcastCurrencyServiceEntity(
    val enabled: Boolean,
    val options: BroadcastCurrencyServiceOptionsEntity,
)
