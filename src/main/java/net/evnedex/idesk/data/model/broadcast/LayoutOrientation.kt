/*
 * Serializable two-value orientation for broadcast layouts.
 */
package net.evnedex.idesk.data.model.broadcast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class LayoutOrientation {
    /**
     * Both constants are encoded as the lowercase names given by SerialName.
     */
    @SerialName("horizontal")
    Horizontal,
    @SerialName("vertical")
    Vertical,
}
