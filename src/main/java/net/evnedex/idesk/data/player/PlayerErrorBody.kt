/*
 * Decodes an error response body in which all three fields are optional.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so a body with any subset of these keys still decodes.
 */
@Serializable
data class PlayerErrorBody(
    val success: Boolean? = null,
    val message: String? = null,
    val code: String? = null,
)
