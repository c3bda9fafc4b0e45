package cc.ralmelin.lutin.app.ui

/**
 * Color with Oklch models.
 */
data class Oklch(val lightness: Float, val chroma: Float, val hue: Float, val opacity: Float? = null)
