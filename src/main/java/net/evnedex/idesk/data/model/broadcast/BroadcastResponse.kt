/*
 * Converts a decoded broadcast response into domain entities, going from broadcast to blocks to
 * board and then to each service's settings and cells. Each extension builds one entity and passes
 * nested parts to the matching toEntity, so the mapping follows the nesting of the data. Missing
 * service options get zero coordinates or empty currency codes instead of failing. Schema and
 * timestamps go through getWeightsFromString and localDateTimeParseNotNull.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.localDateTimeParseNotNull
import net.evnedex.idesk.data.model.cells.base.toEntity
import net.evnedex.idesk.domain.model.BroadcastBlockEntity
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.domain.model.BroadcastCurrencyServiceEntity
import net.evnedex.idesk.domain.model.BroadcastCurrencyServiceOptionsEntity
import net.evnedex.idesk.domain.model.BroadcastEntity
import net.evnedex.idesk.domain.model.BroadcastTimeServiceEntity
import net.evnedex.idesk.domain.model.BroadcastWaterServiceEntity
import net.evnedex.idesk.domain.model.BroadcastWaterServiceOptionsEntity
import net.evnedex.idesk.domain.model.BroadcastWeatherServiceEntity
import net.evnedex.idesk.domain.model.BroadcastWeatherServiceOptionsEntity
import net.evnedex.idesk.domain.model.getWeightsFromString
import net.evnedex.idesk.domain.model.cells.EmptyCellEntity
import net.evnedex.idesk.di.toServerUrl

@Serializable
data class BroadcastResponse(
    val id: Long,
    val name: String,
    val blocks: List<BroadcastBlockResponse>
)

/**
 * Blocks keep their order, and an empty list gives a broadcast with no blocks.
 */
fun BroadcastResponse.toEntity() = BroadcastEntity(
    id = id,
    name = name,
    blocks = blocks.map { it.toEntity() },
)

/**
 * Schedule fields are copied unchanged; only the board needs conversion.
 */
fun BroadcastBlockResponse.toEntity() = BroadcastBlockEntity(
    days = days,
    timeStart = timeStart,
    timeEnd = timeEnd,
    isDefault = isDefault,
    board = board.toEntity(),
)

/**
 * A null tickerService counts as a disabled ticker. A null or blank logoPath gives a null logoUrl.
 * Any path starting with "http", which includes https, is kept as it is.
 */
fun BroadcastBoardResponse.toEntity() = BroadcastBoardEntity(
    id = id,
    name = name,
    layout = layout,
    schema = getWeightsFromString(schema),
    weatherService = weatherService.toEntity(),
    waterService = waterService.toEntity(),
    currencyService = currencyService.toEntity(),
    timeService = timeService.toEntity(),
    tickerEnabled = tickerService?.enabled ?: false,
    createdAt = localDateTimeParseNotNull(createdAt),
    updatedAt = localDateTimeParseNotNull(updatedAt),
    // Cells that cannot be mapped are replaced with an empty cell
    cells = cells.map { it.toEntity() ?: EmptyCellEntity },
    // Relative logo paths are resolved against the API host
    logoUrl = logoPath?.takeIf { it.isNotBlank() }?.let { if (it.startsWith("http")) it else it.toServerUrl() },
)

/**
 * With null options the response's enabled flag is ignored, and the service is forced off with lat
 * and lng 0.0. With options present, enabled passes through unchanged.
 */
fun BroadcastWeatherServiceResponse.toEntity() = options?.let {
    BroadcastWeatherServiceEntity(
        enabled = enabled,
        options = it.toEntity(),
    )
} ?: BroadcastWeatherServiceEntity(
    enabled = false,
    options = BroadcastWeatherServiceOptionsEntity(lat = 0.0, lng = 0.0),
)

fun BroadcastWeatherServiceOptionsResponse.toEntity() = BroadcastWeatherServiceOptionsEntity(
    lat = lat,
    lng = lng,
)

/**
 * Enabled only when the flag is true and options exist. For example, enabled=true with
 * options=null gives a disabled service at 0.0, 0.0.
 */
fun BroadcastWaterServiceResponse.toEntity() = BroadcastWaterServiceEntity(
    enabled = enabled && options != null,
    options = options?.toEntity() ?: BroadcastWaterServiceOptionsEntity(lat = 0.0, lng = 0.0),
)

fun BroadcastWaterServiceOptionsResponse.toEntity() = BroadcastWaterServiceOptionsEntity(
    lat = lat,
    lng = lng,
)

/**
 * Unlike water, the enabled flag is kept even without options; only from and to fall back to empty
 * strings.
 */
fun BroadcastCurrencyServiceResponse.toEntity() = BroadcastCurrencyServiceEntity(
    enabled = enabled,
    options = options?.toEntity() ?: BroadcastCurrencyServiceOptionsEntity(from = "", to = ""),
)

fun BroadcastCurrencyServiceOptionsResponse.toEntity() = BroadcastCurrencyServiceOptionsEntity(
    from = from,
    to = to,
)

/**
 * Only the enabled flag is carried over.
 */
fun BroadcastTimeServiceResponse.toEntity() = BroadcastTimeServiceEntity(
    enabled = enabled,
)
