/*
 * Formats a byte count in decimal units; for example, 1,500,000 bytes becomes 1.5 MB.
 */
@file:JvmName("ServiceMenuViewModelKt")

package net.evnedex.idesk.ui.service

fun formatSize(bytes: Long): String = when {
    bytes >= 1_000_000_000L -> "%.1f GB".format(bytes / 1_000_000_000.0)
    bytes >= 1_000_000L -> "%.1f MB".format(bytes / 1_000_000.0)
    else -> "%.1f KB".format(bytes / 1_000.0)
}
