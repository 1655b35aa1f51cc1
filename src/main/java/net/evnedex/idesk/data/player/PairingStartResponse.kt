/*
 * Decodes the JSON reply that starts pairing, mapping snake_case keys onto these properties.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * pollIntervalSec falls back to 5 when the key is absent; expiresAt stays unparsed text.
 */
@Serializable
data class PairingStartResponse(
    @SerialName("pairing_id") val pairingId: String,
    @SerialName("pairing_secret") val pairingSecret: String,
    val code: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("poll_interval_sec") val pollIntervalSec: Int = 5,
)
