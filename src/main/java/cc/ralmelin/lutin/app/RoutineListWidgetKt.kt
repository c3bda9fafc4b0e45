package cc.ralmelin.lutin.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$RoutineListWidgetKt` {
  /**
   * The instance is created once and shared, so each composition reuses the same lambda under this
   * key.
   */
  internal var `lambda$_1604798580`: Function2<Composer, Int, Any?> = composableLambdaInstance(-1604798580, false, { composer: Composer, i: Int -> lambda_1604798580Lambda0(composer, i) })
    private set

  internal var `lambda$769612484`: Function2<Composer, Int, Any?> = composableLambdaInstance(769612484, false, { composer: Composer, i: Int -> lambda769612484Lambda0(composer, i) })
    private set

  private fun lambda_1604798580Lambda0(composer: Composer, i: Int): Unit {
    // The body is skipped unless inputs changed or execution is forced by the low bit.
    if (!composer.shouldExecute((i and 3) != 2, i and 1)) {
      composer.skipToGroupEnd()
    } else {
      // Tracing calls happen only while a trace is recording; the label names the source location.
      if (isTraceInProgress()) {
        traceEventStart(-1604798580, i, -1, "cc.ralmelin.lutin.app.ComposableSingletons${'$'}RoutineListWidgetKt.lambda${'$'}-1604798580.<anonymous> (RoutineListWidget.kt:315)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }

  private fun lambda769612484Lambda0(composer: Composer, i: Int): Unit {
    // Same skip rule as above: no changes and skipping allowed means jump to the group end.
    if (!composer.shouldExecute((i and 3) != 2, i and 1)) {
      composer.skipToGroupEnd()
    } else {
      // Events are emitted only during an active trace.
      if (isTraceInProgress()) {
        traceEventStart(769612484, i, -1, "cc.ralmelin.lutin.app.ComposableSingletons${'$'}RoutineListWidgetKt.lambda${'$'}769612484.<anonymous> (RoutineListWidget.kt:331)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
