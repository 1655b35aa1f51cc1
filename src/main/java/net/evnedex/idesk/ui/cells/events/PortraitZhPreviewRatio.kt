/*
 * File-private callable; each call evaluates 75f / 100f, which yields 0.75f.
 */
package net.evnedex.idesk.ui.cells.events

private object PortraitZhPreviewRatio : () -> Float by { 75f / 100f }
