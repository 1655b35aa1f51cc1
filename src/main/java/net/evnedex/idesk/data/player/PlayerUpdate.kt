/*
 * Holds player update details decoded from JSON, mapping snake_case keys onto properties.
 */
package net.evnedex.idesk.data.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing rollout_minutes decodes as 60 and missing min_sdk as null.
 */
@Serializable
data class PlayerUpdate(
    @SerialName("version_code") val versionCode: Int,
    @SerialName("version_name") val versionName: String,
    val url: String,
    @SerialName("size_bytes") val sizeBytes: Long,
    val sha256: String,
    @SerialName("rollout_minutes") val rolloutMinutes: Int = 60,
    @SerialName("min_sdk") val minSdk: Int? = null,
)
