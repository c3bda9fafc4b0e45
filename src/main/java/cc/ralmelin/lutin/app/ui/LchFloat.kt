/*
 * Holds one Oklch color: lightness, chroma, hue in radians, and alpha.
 */
package cc.ralmelin.lutin.app.ui

internal data class LchFloat(
    val l: Float,
    val c: Float,
    val h: Float,
    val alpha: Float,
)
