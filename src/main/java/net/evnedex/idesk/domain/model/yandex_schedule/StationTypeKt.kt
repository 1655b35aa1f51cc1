/*
 * Turns underscore-separated station type text into a StationType, falling back to Unknown when
 * nothing matches.
 */
package net.evnedex.idesk.domain.model.yandex_schedule

fun String.toStationType(): StationType {
    val camelCased =
        split("_")
            .mapIndexed { i, str ->
                if (i == 0)
                    str.lowercase()
                else
                    if (str.isNotEmpty())
                        str.substring(0, 1).uppercase() + str.substring(1)
                    else str
            }.joinToString("")
    // Both sides are lowercased, so "train_station" matches TrainStation.
    return StationType.entries.firstOrNull { it.name.lowercase() == camelCased.lowercase() } ?: StationType.Unknown
}
