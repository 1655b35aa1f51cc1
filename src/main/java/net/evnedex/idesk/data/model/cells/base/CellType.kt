/*
 * Lists the cell kinds with their JSON names.
 */
package net.evnedex.idesk.data.model.cells.base

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CellType {
    @SerialName("direction") Direction,
    @SerialName("airport") Airport,
    @SerialName("railway") Railway,
    @SerialName("slideshow") Slideshow,
    /**
     * ItemSerializer has no branch for weather or unknown, so such cells decode as
     * EmptyCellResponse.
     */
    @SerialName("weather") Weather,
    @SerialName("video_link") VideoLink,
    /**
     * The JSON name html_page maps to Artboard.
     */
    @SerialName("html_page") Artboard,
    @SerialName("events") Events,
    @SerialName("unknown") Unknown,
}
