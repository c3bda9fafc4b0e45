package cc.ralmelin.lutin.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$HeatmapWidgetKt` {
  internal var `lambda$1385505918`: Function2<Composer, Int, Any?> = composableLambdaInstance(1385505918, false, { composer: Composer, i: Int -> lambda1385505918Lambda0(composer, i) })
    private set

  private fun lambda1385505918Lambda0(composer: Composer, i: Int): Unit {
    // When nothing changed and skipping is allowed, the whole group is skipped instead of run.
    if (!composer.shouldExecute((i and 3) != 2, i and 1)) {
      composer.skipToGroupEnd()
    } else {
      // Start and end trace markers are both guarded, so they only appear during an active trace.
      if (isTraceInProgress()) {
        traceEventStart(1385505918, i, -1, "cc.ralmelin.lutin.app.ComposableSingletons${'$'}HeatmapWidgetKt.lambda${'$'}1385505918.<anonymous> (HeatmapWidget.kt:263)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
