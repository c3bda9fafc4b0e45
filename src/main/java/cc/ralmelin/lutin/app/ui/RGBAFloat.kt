/*
 * Holds red, green, blue and alpha as floats, either linear or gamma-encoded.
 */
package cc.ralmelin.lutin.app.ui

internal data class RGBAFloat(
    val r: Float,
    val g: Float,
    val b: Float,
    val alpha: Float
)
