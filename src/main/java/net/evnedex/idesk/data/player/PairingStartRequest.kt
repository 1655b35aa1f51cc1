/*
 * Serializable payload mapping serialNumber and fcmToken to snake_case keys; fcmToken defaults to
 * null when not given.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PairingStartRequest(
    @SerialName("serial_number") val serialNumber: String,
    @SerialName("fcm_token") val fcmToken: String? = null,
)
