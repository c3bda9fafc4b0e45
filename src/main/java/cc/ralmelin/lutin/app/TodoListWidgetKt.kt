package cc.ralmelin.lutin.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$TodoListWidgetKt` {
  /**
   * Held once and reused across compositions under key 1771969636.
   */
  internal var `lambda$1771969636`: Function2<Composer, Int, Any?> = composableLambdaInstance(1771969636, false, { composer: Composer, i: Int -> lambda1771969636Lambda0(composer, i) })
    private set

  internal var `lambda$392937116`: Function2<Composer, Int, Any?> = composableLambdaInstance(392937116, false, { composer: Composer, i: Int -> lambda392937116Lambda0(composer, i) })
    private set

  private fun lambda1771969636Lambda0(composer: Composer, i: Int): Unit {
    // The body runs only if inputs changed or skipping is disallowed; otherwise the group is
    // skipped.
    if (!composer.shouldExecute((i and 3) != 2, i and 1)) {
      composer.skipToGroupEnd()
    } else {
      // Trace start and end are guarded separately, and both fire only while tracing.
      if (isTraceInProgress()) {
        traceEventStart(1771969636, i, -1, "cc.ralmelin.lutin.app.ComposableSingletons${'$'}TodoListWidgetKt.lambda${'$'}1771969636.<anonymous> (TodoListWidget.kt:233)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }

  private fun lambda392937116Lambda0(composer: Composer, i: Int): Unit {
    // Same rule: unchanged inputs with skipping allowed skip straight to the group end.
    if (!composer.shouldExecute((i and 3) != 2, i and 1)) {
      composer.skipToGroupEnd()
    } else {
      // The trace label identifies this lambda's source location for profiling tools.
      if (isTraceInProgress()) {
        traceEventStart(392937116, i, -1, "cc.ralmelin.lutin.app.ComposableSingletons${'$'}TodoListWidgetKt.lambda${'$'}392937116.<anonymous> (TodoListWidget.kt:219)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
