/*
 * Serializable model with one boolean that is read from the "_empty" key and must be present,
 * since it has no default.
 */
package net.evnedex.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmptyResponse(
    @SerialName("_empty")
    val empty: Boolean
)
