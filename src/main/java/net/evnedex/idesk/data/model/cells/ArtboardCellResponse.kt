/*
 * Artboard cell as decoded from the server's JSON, with snake_case keys mapped onto Kotlin
 * property names.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.evnedex.idesk.data.model.cells.base.CellResponse
import net.evnedex.idesk.data.model.cells.base.CellType

/**
 * The id may be missing from the payload; toEntity then supplies a generated value.
 */
@Serializable
data class ArtboardCellResponse(
    val id: Long? = null,
    @SerialName("cell_type")
    override val cellType: CellType,
    val width: Int,
    val height: Int,
    @SerialName("file_path")
    val filePath: String,
): CellResponse
