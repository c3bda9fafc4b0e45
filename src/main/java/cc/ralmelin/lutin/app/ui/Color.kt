/*
 * Estimates one background color for a bitmap from its outermost left and right columns. Each edge
 * strip is averaged per ARGB channel, and then the two averages are averaged together.
 */
package cc.ralmelin.lutin.app.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.graphics.alpha
import androidx.core.graphics.blue
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.green
import androidx.core.graphics.red

/**
 * Averages the colors of the left and right edges; returns null when the result is mostly transparent.
 */
fun Bitmap.getDominantHorizontalEdgeColor(edgeWidth: Int = 1): Int? {
    // There must be room for two strips that do not overlap. With edgeWidth 1, a width of 1
    // returns null and a width of 2 uses column 0 and column 1.
    if (width < edgeWidth * 2) return null

    val left = averageColor(Rect(0, 0, edgeWidth, height))
        ?: return null
    val right = averageColor(Rect(width - edgeWidth, 0, width, height))
        ?: return null

    // Average of left and right:
    val alpha = (left.alpha + right.alpha) / 2
    // For example, a left alpha of 255 and a right alpha of 0 give 127, which is rejected.
    if (alpha < 128) return null

    return Color.argb(
        alpha,
        (left.red + right.red) / 2,
        (left.green + right.green) / 2,
        (left.blue + right.blue) / 2
    )
}

fun Drawable.getDominantHorizontalEdgeColor(edgeWidth: Int = 1) = toBitmap().getDominantHorizontalEdgeColor(
    edgeWidth)

// Mean of each ARGB channel over the pixels inside rect.
private fun Bitmap.averageColor(rect: Rect): Int? {
    if (rect.width() <= 0 || rect.height() <= 0) return null
    val numberOfPixels = rect.width() * rect.height()
    val array = IntArray(numberOfPixels)
    var r = 0f
    var g = 0f
    var b = 0f
    var a = 0f
    val n = numberOfPixels.toFloat()
    if (n == 0f) return null
    getPixels(array, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height())
    for (color in array) {
        // Each pixel adds its share, channel divided by n, and toInt truncates the sums. For
        // example, two pixels with red 1 and red 2 yield 1.5, which becomes 1.
        r += color.red / n
        g += color.green / n
        b += color.blue / n
        a += color.alpha / n
    }

    return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
}
