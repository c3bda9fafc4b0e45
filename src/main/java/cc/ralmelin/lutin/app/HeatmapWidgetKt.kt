@file:JvmName("HeatmapWidgetKt")

package cc.ralmelin.lutin.app

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import kotlin.math.ceil
import kotlin.math.min

@Composable
fun GridStack(
    count: Int,
    limit: Int,
    modifier: GlanceModifier,
    content: @Composable (Int, Int) -> Unit
) {
    // Columns are grouped into rows of at most 10
    Row(modifier = modifier) {
        // For example, limit = 25 gives ceil(2.5) = 3 groups covering columns 0–9, 10–19 and
        // 20–24, and limit 0 draws nothing.
        for (j in 0 until ceil(limit.toDouble() / 10).toInt()) {
            Row {
                for (i in j * 10 until min(limit, (j + 1) * 10)) {
                    Column {
                        for (k in 0 until count) {
                            // content receives the row k and the overall column index i.
                            content(k, i)
                        }
                    }
                }
            }
        }
    }
}
