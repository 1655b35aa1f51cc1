/*
 * Generic serializable response wrapper; every field defaults to null, so keys missing from the
 * input decode as null.
 */
package net.evnedex.core.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BaseResponse<Type>(
    val message: String? = null,
    val success: Boolean? = null,
    val data: Type? = null
)
