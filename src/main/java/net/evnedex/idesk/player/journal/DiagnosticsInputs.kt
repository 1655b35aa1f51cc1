package net.evnedex.idesk.player.journal

/** Inputs the self-diagnosis needs. */
data class DiagnosticsInputs(
    /** Clock skew in milliseconds; null if unknown. */
    val clockSkewMs: Long?,
    val clockSynced: Boolean,
    val serverContentVersion: String?,
    val appliedContentVersion: String?,
    val lastError: String?,
    /** Current state of the updater. */
    val otaState: String,
    /** Version of the pending update offer, or null when nothing is offered. */
    val otaOffer: String?,
)
