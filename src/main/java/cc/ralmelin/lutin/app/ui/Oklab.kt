/*
 * Converts colors between gamma-encoded sRGB, linear sRGB, Oklab and its polar form Oklch, using
 * Float math. Color.oklch runs the chain Oklch to Oklab to linear sRGB to sRGB and packs the
 * result through a Compose Color. Color.toOklch runs the same chain in reverse. Alpha passes
 * through every step unchanged.
 */
package cc.ralmelin.lutin.app.ui

import androidx.compose.ui.graphics.Color

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// Conversions between sRGB, linear sRGB, Oklab and Oklch.
internal fun linearSRGBComponentToSRGBComponent(component: Float): Float =
    if (component <= 0.0031308f)
        /**
         * Below the threshold the curve is linear, and above it a power curve applies; for
         * example, linear 0.5 encodes to about 0.735.
         */
        component * 12.92f
    else
        1.055f * component.pow(1.0f / 2.4f) - 0.055f

internal fun linearSRGBToOKLAB(r: Float, g: Float, b: Float, alpha: Float): LabFloat {
    val l = 0.4122214708f * r + 0.5363325363f * g + 0.0514459929f * b
    val m = 0.2119034982f * r + 0.6806995451f * g + 0.1073969566f * b
    val s = 0.0883024619f * r + 0.2817188376f * g + 0.6299787005f * b

    // These are cube roots taken with pow. A negative l, m or s, which inputs outside 0..1 can
    // produce, gives NaN.
    val l_c = l.pow(1f / 3f)
    val m_c = m.pow(1f / 3f)
    val s_c = s.pow(1f / 3f)

    return LabFloat(
        0.2104542553f * l_c + 0.7936177850f * m_c - 0.0040720468f * s_c,
        1.9779984951f * l_c - 2.4285922050f * m_c + 0.4505937099f * s_c,
        0.0259040371f * l_c + 0.7827717662f * m_c - 0.8086757660f * s_c,
        alpha
    )
}

internal fun linearSRGBToSRGB(r: Float, g: Float, b: Float, alpha: Float): RGBAFloat {
    return RGBAFloat(
        linearSRGBComponentToSRGBComponent(r),
        linearSRGBComponentToSRGBComponent(g),
        linearSRGBComponentToSRGBComponent(b),
        alpha
    )
}

internal fun oklabToLinearSRGB(l: Float, a: Float, b: Float, alpha: Float): RGBAFloat {
    val l_c = l + 0.3963377774f * a + 0.2158037573f * b
    val m_c = l - 0.1055613458f * a - 0.0638541728f * b
    val s_c = l - 0.0894841775f * a - 1.2914855480f * b
    
    // Cubing undoes the cube roots taken in linearSRGBToOKLAB.
    val l_3 = l_c * l_c * l_c
    val m_3 = m_c * m_c * m_c
    val s_3 = s_c * s_c * s_c
    return RGBAFloat(
        4.0767416621f * l_3 - 3.3077115913f * m_3 + 0.2309699292f * s_3,
        -1.2684380046f * l_3 + 2.6097574011f * m_3 - 0.3413193965f * s_3,
        -0.0041960863f * l_3 - 0.7034186147f * m_3 + 1.7076147010f * s_3,
        alpha
    )
}

internal fun oklabToOKLCH(l: Float, a: Float, b: Float, alpha: Float): LchFloat {
    val cSquared = a.pow(2) + b.pow(2)
    val c = sqrt(cSquared)
    // Hue comes from atan2 in radians, in the range -π..π. A gray with a and b both 0 gives chroma
    // 0 and hue 0.
    val h = atan2(b, a)
    return LchFloat(
        l,
        c,
        h,
        alpha
    )
}

/**
 * The hue must be in radians, matching what oklabToOKLCH produces.
 */
internal fun oklchToOKLAB(l: Float, c: Float, h: Float, alpha: Float): LabFloat {
    return LabFloat(
        l,
        c * cos(h),
        c * sin(h),
        alpha
    )
}

internal fun sRGBToLinearSRGB(r: Float, g: Float, b: Float, alpha: Float) = RGBAFloat(sRGBComponentToLinearSRGBComponent(r), sRGBComponentToLinearSRGBComponent(g), sRGBComponentToLinearSRGBComponent(b), alpha)

internal fun sRGBComponentToLinearSRGBComponent(component: Float): Float =
    if (component <= 0.04045f)
        /**
         * This is the inverse of linearSRGBComponentToSRGBComponent; for example, 0.5 decodes to
         * about 0.214.
         */
        component / 12.92f
    else
        ((component + 0.055f) / 1.055f).pow(2.4f)

fun Color.Companion.oklch(oklch: Oklch): Long {
    // A null opacity is treated as fully opaque.
    return this.oklch(oklch.lightness, oklch.chroma, oklch.hue, oklch.opacity ?: 1f)
}

fun Color.Companion.oklch(lightness: Float, chroma: Float, hue: Float, opacity: Float = 1f): Long {
    val lab = oklchToOKLAB(lightness, chroma, hue, opacity)
    val linearSRGB = oklabToLinearSRGB(lab.l, lab.a, lab.b, opacity)
    val srgb = linearSRGBToSRGB(linearSRGB.r, linearSRGB.g, linearSRGB.b, opacity)
    // Color.value is a ULong, and toLong keeps the same bits as a signed Long.
    return Color(srgb.r, srgb.g, srgb.b, srgb.alpha).value.toLong()
}

fun Color.toOklch() : Oklch{
    // The components are taken as gamma-encoded sRGB and decoded before the Oklab matrices are
    // applied.
    val linearSrgb = sRGBToLinearSRGB(red, green, blue, alpha)
    val labFloat = linearSRGBToOKLAB(linearSrgb.r, linearSrgb.g, linearSrgb.b, linearSrgb.alpha)
    val lchFloat = oklabToOKLCH(labFloat.l, labFloat.a, labFloat.b, linearSrgb.alpha)
    return Oklch(
        lchFloat.l,
        lchFloat.c,
        lchFloat.h,
        linearSrgb.alpha
    )
}
