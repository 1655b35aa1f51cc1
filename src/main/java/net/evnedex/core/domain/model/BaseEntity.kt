package net.evnedex.core.domain.model

import net.evnedex.core.data.model.BaseResponse

/**
 * Domain side of [BaseResponse]: success is never null, a missing flag counts as false.
 */
data class BaseEntity<Type>(
    val message: String?,
    val success: Boolean,
    val data: Type?,
)

/**
 * The payload goes to [transform] as it arrived, null included; message and success are copied.
 */
fun <Type, Result> BaseResponse<Type>.toEntity(transform: (Type?) -> Result?): BaseEntity<Result> =
    BaseEntity(
        message = message,
        success = success ?: false,
        data = transform(data),
    )
