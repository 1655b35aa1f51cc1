/*
 * Chooses the concrete cell class for each JSON object by reading its cell_type before decoding,
 * so CellResponse needs no class discriminator. Known type strings map to their response classes,
 * and everything else falls back to EmptyCellResponse.
 */
package net.evnedex.idesk.data.model.cells.base

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.evnedex.idesk.data.model.cells.AirportCellResponse
import net.evnedex.idesk.data.model.cells.ArtboardCellResponse
import net.evnedex.idesk.data.model.cells.DirectionCellResponse
import net.evnedex.idesk.data.model.cells.EmptyCellResponse
import net.evnedex.idesk.data.model.cells.EventsCellResponse
import net.evnedex.idesk.data.model.cells.RailwayCellResponse
import net.evnedex.idesk.data.model.cells.SlideshowCellResponse
import net.evnedex.idesk.data.model.cells.VideoLinkCellResponse

object ItemSerializer : JsonContentPolymorphicSerializer<CellResponse>(CellResponse::class) {

    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<CellResponse> {
        // A missing cell_type gives null and a JSON null gives the content "null", so both land in
        // else. Matching is exact, so "Airport" also becomes EmptyCellResponse. A non-object
        // element or a non-primitive cell_type throws instead.
        return when (element.jsonObject["cell_type"]?.jsonPrimitive?.content) {
            "slideshow" -> SlideshowCellResponse.serializer()
            "airport" -> AirportCellResponse.serializer()
            "railway" -> RailwayCellResponse.serializer()
            "direction" -> DirectionCellResponse.serializer()
            "video_link" -> VideoLinkCellResponse.serializer()
            "html_page" -> ArtboardCellResponse.serializer()
            "events" -> EventsCellResponse.serializer()
            else -> EmptyCellResponse.serializer()
        }
    }
}
