package cc.ralmelin.lutin.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$DailyProgressWidgetKt` {
  internal var `lambda$1232375857`: Function2<Composer, Int, Any?> = composableLambdaInstance(1232375857, false, { composer: Composer, i: Int -> lambda1232375857Lambda0(composer, i) })
    private set

  private fun lambda1232375857Lambda0(composer: Composer, i: Int): Unit {
    // The body runs only when inputs changed or skipping is not allowed; otherwise the composer
    // jumps to the group end.
    if (!composer.shouldExecute((i and 3) != 2, i and 1)) {
      composer.skipToGroupEnd()
    } else {
      // Trace events are emitted only while a trace is recording, keyed to this lambda.
      if (isTraceInProgress()) {
        traceEventStart(1232375857, i, -1, "cc.ralmelin.lutin.app.ComposableSingletons${'$'}DailyProgressWidgetKt.lambda${'$'}1232375857.<anonymous> (DailyProgressWidget.kt:158)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
