package net.evnedex.idesk.data.player

import kotlinx.serialization.Serializable

/**
 * One ticker entry. [type] is "news" (text), "weather" (label, temp, description, icon),
 * "water" (label, temp) or "currency" (from, to, rate); fields a type doesn't use stay null.
 */
@Serializable
data class TickerItem(
    val type: String,
    val text: String? = null,
    val label: String? = null,
    val temp: Double? = null,
    val description: String? = null,
    val icon: String? = null,
    val from: String? = null,
    val to: String? = null,
    val rate: Double? = null,
)
