@file:JvmName("WeatherIconKt")

package net.evnedex.idesk.ui.widget.ticker

/**
 * Maps a weather icon code such as "01d" or "10n" to a [WeatherIcon]. The first two
 * characters pick the condition; a trailing "n" picks the night variant where one exists.
 * Returns null for codes without a matching icon.
 */
fun weatherIcon(code: String?): WeatherIcon? {
    if (code == null) return null
    // Only the last character decides night, so any other suffix, or none, gives the day variant.
    val isNight = code.endsWith("n")
    // take(2) also accepts codes shorter than two characters; these match no branch and return
    // null.
    return when (code.take(2)) {
        "01" -> if (isNight) WeatherIcon.CLEAR_NIGHT else WeatherIcon.CLEAR_DAY
        "02" -> if (isNight) WeatherIcon.FEW_CLOUDS_NIGHT else WeatherIcon.FEW_CLOUDS_DAY
        "03" -> WeatherIcon.SCATTERED_CLOUDS
        "04" -> WeatherIcon.BROKEN_CLOUDS
        "09" -> WeatherIcon.SHOWER_RAIN
        "10" -> WeatherIcon.RAIN
        "11" -> WeatherIcon.THUNDERSTORM
        "13" -> WeatherIcon.SNOW
        "50" -> WeatherIcon.MIST
        else -> null
    }
}
