/*
 * Builds Glance modifiers that give a widget box a fixed size and a rounded background. From
 * Android 12 (API 31) on, cornerRadiusCompat uses Glance's own background colour and corner
 * radius. On older releases it draws a filled rounded rectangle into a bitmap and uses that as the
 * background image. roundedBorder always takes the bitmap path, and paints only a ring between an
 * outer rounded rectangle and an inset one.
 */
package cc.ralmelin.lutin.app

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.glance.BitmapImageProvider
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.height
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider
import kotlin.math.roundToInt

@SuppressLint("RestrictedApi")
fun GlanceModifier.cornerRadiusCompat(
    context: Context,
    cornerRadius: Float,
    color: ColorProvider,
    width: Float,
    height: Float
): GlanceModifier {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        this
            .width(width.dp)
            .height(height.dp)
            .background(color)
            .cornerRadius(cornerRadius.dp)
    } else {
        // Eight radii are given, an x and a y for each corner, all equal; the two nulls make a
        // solid shape with no inner cut-out.
        val drawable = ShapeDrawable(
            RoundRectShape(
                FloatArray(8) { cornerRadius },
                null,
                null
            )
        ).apply {
            // The colour provider is resolved once, with this context, so the bitmap holds one
            // fixed colour.
            paint.color = color.getColor(context).toArgb()
        }

        // The pixel size is rounded from the same floats that are passed as dp, so 99.6 becomes
        // 100; a value under 0.5 rounds to 0, and bitmap creation rejects that.
        val bitmap = drawable.toBitmap(width.roundToInt(), height.roundToInt())
        this
            .width(width.dp)
            .height(height.dp)
            .background(BitmapImageProvider(bitmap))
    }
}

@SuppressLint("RestrictedApi")
fun GlanceModifier.roundedBorder(
    cornerRadius: Float,
    color: Color,
    borderWidth: Float,
    width: Float,
    height: Float
): GlanceModifier {
    // The RectF insets the inner rectangle by borderWidth on every side, so only a band that wide
    // is painted; with radius 12 and border 2, the inner corners get radius 11.
    val shape = RoundRectShape(
        FloatArray(8) { cornerRadius },
        RectF(borderWidth, borderWidth, borderWidth, borderWidth),
        FloatArray(8) { cornerRadius - (borderWidth / 2) })
    val drawable = ShapeDrawable(shape).apply {
        paint.color = color.toArgb()
    }
    val bitmap = drawable.toBitmap(width.roundToInt(), height.roundToInt())
    return this
        .width(width.dp)
        .height(height.dp)
        .background(BitmapImageProvider(bitmap))
}
