package net.evnedex.idesk.domain.model

/**
 * Currency codes as the board sends them; empty when the service has no options.
 */
data class BroadcastCurrencyServiceOptionsEntity(
    val from: String,
    val to: String,
)
