/*
 * Lists the four rotation angles and maps an integer angle back to one of them.
 */
package net.evnedex.idesk.ui.broadcasts.list.component

/**
 * Supported screen rotation angles.
 */
enum class ScreenOrientation(val degrees: Float) {
    Zero(0f),
    Ninety(90f),
    OneHundredEighty(180f),
    TwoHundredSeventy(270f),
    ;

    /**
     * True only for 90 and 270.
     */
    val isPortrait: Boolean
        get() = this == Ninety || this == TwoHundredSeventy

    companion object {
        /**
         * Null or unmatched input, such as 45, gives null.
         */
        fun fromDegrees(degrees: Int?): ScreenOrientation? =
            entries.firstOrNull { degrees != null && it.degrees.toInt() == degrees }
    }
}
