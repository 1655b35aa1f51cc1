/*
 * Builds a HardwareInfo snapshot from Build fields, a system property read through reflection, the
 * default display and the platform decoder list. The display and decoder lookups are wrapped in
 * runCatching, and the property lookup catches its own errors. A failing query therefore leaves
 * null or an empty list instead of stopping the collection.
 */
package net.evnedex.idesk.player

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaCodecList
import android.os.Build
import android.view.Display

/** What the device is: build, SoC, display and decoders, for the first heartbeat. */
fun collectHardwareInfo(context: Context): HardwareInfo = HardwareInfo(
    manufacturer = Build.MANUFACTURER,
    brand = Build.BRAND,
    model = Build.MODEL,
    device = Build.DEVICE,
    board = Build.BOARD,
    hardware = Build.HARDWARE,
    platform = systemProperty("ro.board.platform"),
    soc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL.takeUnless { it == Build.UNKNOWN } else null,
    android = Build.VERSION.RELEASE,
    firmware = Build.DISPLAY,
    display = runCatching { displayInfo(context) }.getOrNull(),
    decoders = runCatching { decoders() }.getOrDefault(emptyList()),
)

private fun displayInfo(context: Context): DisplayInfo? {
    val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    // Returns null when there is no default display; collectHardwareInfo also turns any thrown
    // error into null.
    val display = dm.getDisplay(Display.DEFAULT_DISPLAY) ?: return null
    val mode = display.mode
    // HDR capabilities are reported from API 24.
    @Suppress("DEPRECATION")
    val hdrTypes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) display.hdrCapabilities?.supportedHdrTypes else null
    // Known HDR constants get readable names; any other value becomes "type_" followed by its
    // number.
    val hdr = hdrTypes?.toList().orEmpty().map {
        when (it) {
            Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION -> "dolby_vision"
            Display.HdrCapabilities.HDR_TYPE_HDR10 -> "hdr10"
            Display.HdrCapabilities.HDR_TYPE_HLG -> "hlg"
            Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS -> "hdr10_plus"
            else -> "type_$it"
        }
    }
    // The mode gives the panel's physical size, whatever the app window is scaled to.
    return DisplayInfo(
        name = display.name,
        width = mode.physicalWidth,
        height = mode.physicalHeight,
        refreshHz = Math.round(mode.refreshRate),
        hdr = hdr,
    )
}

/**
 * Encoders are filtered out, so every entry is a decoder.
 */
private fun decoders(): List<DecoderInfo> =
    MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        .filterNot { it.isEncoder }
        .map { codec ->
            val video = codec.supportedTypes.firstNotNullOfOrNull { type ->
                runCatching { codec.getCapabilitiesForType(type).videoCapabilities }.getOrNull()
            }
            // Size limits come from the first supported type that has video capabilities, so
            // audio-only decoders get null for both.
            DecoderInfo(
                name = codec.name,
                types = codec.supportedTypes.toList(),
                hardware = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) codec.isHardwareAccelerated else null,
                maxWidth = video?.supportedWidths?.upper,
                maxHeight = video?.supportedHeights?.upper,
            )
        }

/** A read-only system property (getprop), or null where the platform hides it. */
private fun systemProperty(name: String): String? = runCatching {
    // SystemProperties is a hidden class reached by reflection; a missing class or method, or a
    // blank value, gives null.
    Class.forName("android.os.SystemProperties")
        .getMethod("get", String::class.java)
        .invoke(null, name) as String
}.getOrNull()?.takeIf { it.isNotBlank() }
