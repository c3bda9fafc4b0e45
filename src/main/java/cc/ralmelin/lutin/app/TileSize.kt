/*
 * Groups a tile's dimension, the gap between tiles and the column count.
 */
package cc.ralmelin.lutin.app

import androidx.compose.ui.unit.Dp

data class TileSize (
    val size: Dp,
    val spacing: Dp,
    val columns: Int,
)
