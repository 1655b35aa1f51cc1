/*
 * Eight directions decoded from lowercase, hyphenated JSON names, each carrying an angle in
 * degrees.
 */
package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Direction(val degrees: Float) {
    @SerialName("top")
    Top(90f),

    @SerialName("bottom")
    Bottom(270f),

    @SerialName("right")
    Right(180f),

    @SerialName("left")
    Left(0f),

    @SerialName("top-right")
    TopRight(135f),

    @SerialName("top-left")
    TopLeft(45f),

    @SerialName("bottom-left")
    BottomLeft(315f),

    @SerialName("bottom-right")
    BottomRight(225f)
}
