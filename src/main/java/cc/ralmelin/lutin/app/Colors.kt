/*
 * Builds Glance color providers that pair a day color with a night color, and a darkMode string
 * picks which of the two the widget shows. Most helpers pass fixed light and dark palette values
 * to getColorProvider. getTileForegroundColor first blends a transparent base toward the caller's
 * colors with interpolateColor. getOnWhite darkens very light colors through the Oklch
 * conversions, and getPrimary uses the result as its day color.
 */
package cc.ralmelin.lutin.app

import androidx.compose.ui.graphics.Color
import androidx.glance.color.ColorProvider
import cc.ralmelin.lutin.app.ui.Oklch
import cc.ralmelin.lutin.app.ui.oklch
import cc.ralmelin.lutin.app.ui.toOklch

private val primary = Color(0xFFED5E40)
fun getPrimary() = primary

fun getBorderGrey(alpha: Float, darkMode: String?) =
    getColorProvider(Color(0xFFEBEEF2).copy(alpha = alpha), Color(0xFF2D3034).copy(alpha = alpha), darkMode)

fun getTextPrimary(darkMode: String?) =
    getColorProvider(Color(0xFF12181C), Color(0xFFEAEAEC), darkMode)

fun getTextGrey(darkMode: String?) =
    getColorProvider(Color(0xFF959DAA), Color(0xFFA0A2A7), darkMode)

fun getTextLightGrey(darkMode: String?) =
    getColorProvider(Color(0xFFBEC4CE), Color(0xFF81868D), darkMode)

fun getTileActiveColor(alpha: Float, darkMode: String?) =
    getColorProvider(Color(0xFFF4F6F9).copy(alpha = alpha), Color(0xFF2D3034).copy(alpha = alpha), darkMode)

fun getBackgroundColor(alpha: Float, darkMode: String?) =
    getColorProvider(Color(0xFFFEFEFE).copy(alpha = alpha), Color(0xFF1E2124).copy(alpha = alpha), darkMode)

fun getTileForegroundColor(
    dayColor: Color,
    nightColor: Color,
    fraction: Float,
    transparency: Float,
    darkMode: String?
): androidx.glance.unit.ColorProvider {
    // With fraction 0 the result is the near-white base (dark grey at night) at the given
    // transparency, and with fraction 1 it is the caller's color unchanged.
    val dayColorWithTransparency =
        interpolateColor(Color(0xFFFEFEFE).copy(alpha = transparency),
            dayColor,
            fraction
        )
    val nightColorWithTransparency =
        interpolateColor(Color(0xFF2D3034).copy(alpha = transparency),
            nightColor,
            fraction
        )
    return getColorProvider(dayColorWithTransparency, nightColorWithTransparency, darkMode)
}

/**
 * "on" puts the night color in both slots and "off" puts the day color in both. Null or any other
 * value keeps the day/night pair, so the system theme decides.
 */
fun getColorProvider(day: Color, night: Color, darkMode: String?): androidx.glance.unit.ColorProvider =
    darkMode?.let {
        if (darkMode == "on") {
            ColorProvider(night, night)
        } else if (darkMode == "off") {
            ColorProvider(day, day)
        } else {
            ColorProvider(day, night)
        }
    } ?: ColorProvider(day, night)

fun getPrimary(color: Color, darkMode: String? = null) =
    getColorProvider(getOnWhite(color), color, darkMode)

fun getOnWhite(color: Color): Color {
    // Very light colors are darkened and made more saturated so they stay visible on white
    val primaryInOklch = color.toOklch()
    return if (primaryInOklch.lightness > 0.84f) {
        // Example: lightness 0.94 gives a ratio of (0.94 - 0.84) * 0.3 = 0.03, so the new
        // lightness is 0.91 and the chroma becomes c + 10c * 0.03 = 1.3c, capped at 1.0.
        val primaryLightnessRatio = (primaryInOklch.lightness - 0.84f) * 0.3f
        val primaryOnWhiteLightness = primaryInOklch.lightness - primaryLightnessRatio
        val chromaFactor = 10
        val primaryOnWhiteChroma = (primaryInOklch.chroma + (primaryInOklch.chroma * chromaFactor) * primaryLightnessRatio).coerceAtMost(1.0f)
        Color(Color.oklch(Oklch(primaryOnWhiteLightness, primaryOnWhiteChroma, primaryInOklch.hue)).toULong())
    } else {
        color
    }
}

/**
 * Each channel, alpha included, moves linearly from color1 toward color2; for example, fraction
 * 0.5 between red 0 and red 1 gives 0.5.
 */
fun interpolateColor(color1: Color, color2: Color, fraction: Float): Color {
    return Color(
        red = color1.red + fraction * (color2.red - color1.red),
        green = color1.green + fraction * (color2.green - color1.green),
        blue = color1.blue + fraction * (color2.blue - color1.blue),
        alpha = color1.alpha + fraction * (color2.alpha - color1.alpha)
    )
}

fun colorFromHex(hex: String): Color {
    // parseColor throws IllegalArgumentException for text it cannot parse, such as a hex value
    // without the leading #.
    return Color(android.graphics.Color.parseColor(hex))
}
