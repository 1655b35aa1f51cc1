/*
 * File-private callable that returns the fixed value 0.4f on every call.
 */
package net.evnedex.idesk.ui.cells.events

private object LandscapePreviewRatio : () -> Float by { 0.4f }
