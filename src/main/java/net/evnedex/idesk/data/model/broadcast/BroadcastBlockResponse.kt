/*
 * Holds a broadcast schedule block decoded from JSON: days, optional ISO-8601 start and end times,
 * a default flag and a board.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.datetime.LocalTime
import kotlinx.datetime.serializers.LocalTimeIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent time keys decode to null and absent is_default to false; days and board must be present
 * or decoding fails.
 */
@Serializable
data class BroadcastBlockResponse(
    @SerialName("days")
    val days: List<Int>,
    @SerialName("time_start")
    @Serializable(with = LocalTimeIso8601Serializer::class)
    val timeStart: LocalTime? = null,
    @SerialName("time_end")
    @Serializable(with = LocalTimeIso8601Serializer::class)
    val timeEnd: LocalTime? = null,
    @SerialName("is_default")
    val isDefault: Boolean = false,
    @SerialName("board")
    val board: BroadcastBoardResponse
)
