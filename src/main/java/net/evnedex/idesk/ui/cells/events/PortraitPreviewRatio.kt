/*
 * File-private callable; each call evaluates 55f / 100f, which yields 0.55f.
 */
package net.evnedex.idesk.ui.cells.events

private object PortraitPreviewRatio : () -> Float by { 55f / 100f }
