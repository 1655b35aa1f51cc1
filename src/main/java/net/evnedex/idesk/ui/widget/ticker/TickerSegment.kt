package net.evnedex.idesk.ui.widget.ticker

/**
 * A single renderable piece of the weather ticker: either a piece of literal text
 * or a glyph that the renderer shows as its matching icon.
 */
sealed interface TickerSegment {
    data class Text(val text: String) : TickerSegment
    /**
     * The renderer shows this in place of text, drawn from icon.drawableRes.
     */
    data class Glyph(val icon: WeatherIcon) : TickerSegment
}
