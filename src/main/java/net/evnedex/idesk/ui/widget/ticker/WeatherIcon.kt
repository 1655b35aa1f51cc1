package net.evnedex.idesk.ui.widget.ticker

import net.evnedex.idesk.R

/**
 * Weather glyphs shown in the ticker, each backed by its drawable resource.
 * Day and night variants exist for the conditions whose shape depends on daylight.
 */
enum class WeatherIcon(val drawableRes: Int) {
    CLEAR_DAY(R.drawable.ic_ticker_clear_day),
    CLEAR_NIGHT(R.drawable.ic_ticker_clear_night),
    FEW_CLOUDS_DAY(R.drawable.ic_ticker_few_clouds_day),
    FEW_CLOUDS_NIGHT(R.drawable.ic_ticker_few_clouds_night),
    /**
     * Cloud, rain, storm, snow and mist conditions have no night variant, so weatherIcon ignores a
     * trailing "n" for them.
     */
    SCATTERED_CLOUDS(R.drawable.ic_ticker_scattered_clouds),
    BROKEN_CLOUDS(R.drawable.ic_ticker_broken_clouds),
    SHOWER_RAIN(R.drawable.ic_ticker_shower_rain),
    RAIN(R.drawable.ic_ticker_rain),
    THUNDERSTORM(R.drawable.ic_ticker_thunderstorm),
    SNOW(R.drawable.ic_ticker_snow),
    MIST(R.drawable.ic_ticker_mist),
    WATER(R.drawable.ic_ticker_water),
}
