package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.TolerantCellListSerializer

/**
 * Full board payload used by the broadcast screen.
 * All service fields have defaults so a payload without them still deserialises.
 * [cells] is decoded with [TolerantCellListSerializer].
 */
@Serializable
data class BroadcastBoardResponse(
    val id: Long,
    val name: String,
    val layout: LayoutOrientation,
    val schema: String,
    @SerialName("weather_service")  val weatherService: BroadcastWeatherServiceResponse  = BroadcastWeatherServiceResponse(false),
    @SerialName("water_service")    val waterService: BroadcastWaterServiceResponse        = BroadcastWaterServiceResponse(false),
    @SerialName("currency_service") val currencyService: BroadcastCurrencyServiceResponse  = BroadcastCurrencyServiceResponse(false),
    @SerialName("time_service")     val timeService: BroadcastTimeServiceResponse          = BroadcastTimeServiceResponse(false),
    @SerialName("ticker_service")   val tickerService: BroadcastTickerServiceResponse?    = null,
    @SerialName("created_at")       val createdAt: String,
    @SerialName("updated_at")       val updatedAt: String,
    @Serializable(with = TolerantCellListSerializer::class) val cells: List<CellResponse>,
    @SerialName("logo_path")        val logoPath: String? = null,
)
