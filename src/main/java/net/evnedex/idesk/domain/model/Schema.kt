/*
 * Turns a digit string into one float weight per digit, such as "301" to [3.0, 0.0, 1.0]. Any
 * non-digit yields an empty list.
 */
package net.evnedex.idesk.domain.model

fun getWeightsFromString(str: String): List<Float> {
  return when {
    str.any { !it.isDigit() } -> listOf()
    else -> str.mapNotNull {
      it.digitToIntOrNull()?.toFloat()
    }
  }
}
