/*
 * Holds one Oklab color: lightness, the a and b axes, and alpha.
 */
package cc.ralmelin.lutin.app.ui

internal data class LabFloat(
    val l: Float,
    val a: Float,
    val b: Float,
    val alpha: Float,
)
