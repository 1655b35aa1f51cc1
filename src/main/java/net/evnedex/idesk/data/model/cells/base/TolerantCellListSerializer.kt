/*
 * Decodes a JSON array of cells so that one bad cell does not fail the whole list. Each element is
 * decoded on its own through ItemSerializer. A failure is logged with its index and cell_type and
 * replaced by an EmptyCellResponse. Encoding goes straight to the plain list serializer.
 */
package net.evnedex.idesk.data.model.cells.base

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import net.evnedex.idesk.data.model.cells.EmptyCellResponse
import timber.log.Timber

object TolerantCellListSerializer : KSerializer<List<CellResponse>> {

    private val delegate = ListSerializer(ItemSerializer)

    override val descriptor: SerialDescriptor get() = delegate.descriptor

    override fun deserialize(decoder: Decoder): List<CellResponse> {
        val jsonDecoder = decoder as? JsonDecoder ?: return delegate.deserialize(decoder)
        // Anything other than an array, including JSON null, decodes to an empty list.
        val array = jsonDecoder.decodeJsonElement() as? JsonArray ?: return emptyList()
        return array.mapIndexed { index, element ->
            runCatching {
                jsonDecoder.json.decodeFromJsonElement(ItemSerializer, element)
            }.getOrElse { cause ->
                // `cell_type` лежит на корне ячейки, поэтому в логе видно, какая именно ячейка не разобралась.
                val cellType = (element as? JsonObject)?.get("cell_type")
                Timber.w(cause, "cell #%d (%s) skipped: %s", index, cellType, cause.message)
                // Substituting keeps the list the same length, so cell positions stay matched to
                // their source indices.
                EmptyCellResponse()
            }
        }
    }

    override fun serialize(encoder: Encoder, value: List<CellResponse>) {
        delegate.serialize(encoder, value)
    }
}
