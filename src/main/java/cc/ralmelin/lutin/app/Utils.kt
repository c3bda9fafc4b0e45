package cc.ralmelin.lutin.app

import androidx.compose.runtime.Composable
import androidx.glance.LocalContext
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Font size in sp that ignores the system font scale
val Int.fsp: TextUnit
    /**
     * Dividing cancels the system scale, then ×1.15 enlarges: 20.fsp always shows as
     * 23dp-equivalent.
     */
    @Composable
    get() = (this / LocalContext.current.resources.configuration.fontScale * 1.15).sp

val Float.fsp: TextUnit
    @Composable
    get() = (this / LocalContext.current.resources.configuration.fontScale * 1.15).sp
