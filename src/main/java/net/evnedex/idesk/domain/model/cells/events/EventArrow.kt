/*
 * Maps string codes to arrow directions, matching the code exactly, including case.
 */
package net.evnedex.idesk.domain.model.cells.events

/** Направление стрелки. */
enum class EventArrow(val code: String) {
    /**
     * Nine grid positions come row by row, then Up and Down.
     */
    TopLeft("top-left"), Top("top"), TopRight("top-right"),
    Left("left"), Here("here"), Right("right"),
    BottomLeft("bottom-left"), Bottom("bottom"), BottomRight("bottom-right"),
    Up("up"), Down("down");

    companion object {
        // Неизвестный код — Here.
        fun of(code: String): EventArrow = entries.firstOrNull { it.code == code } ?: Here
    }
}
