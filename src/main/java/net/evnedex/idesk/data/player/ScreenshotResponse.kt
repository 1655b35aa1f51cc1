/*
 * Holds preview timing decoded from snake_case JSON keys.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as 0 remaining seconds and DEFAULT_PREVIEW_INTERVAL_SEC.
 */
@Serializable
data class ScreenshotResponse(
    @SerialName("preview_remaining_sec") val previewRemainingSec: Int = 0,
    @SerialName("preview_interval_sec") val previewIntervalSec: Int = DEFAULT_PREVIEW_INTERVAL_SEC,
)
