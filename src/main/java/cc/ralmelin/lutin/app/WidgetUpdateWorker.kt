package cc.ralmelin.lutin.app

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class WidgetUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    /**
     * The first exception skips every later widget's update and reports failure.
     */
    override suspend fun doWork(): Result {
        return try {
            Log.d("WidgetUpdateWorker", "doWork started")
            RoutineListWidget.sendUpdateAll(applicationContext)
            TodoListWidget.sendUpdateAll(applicationContext)
            DailyProgressWidget.sendUpdateAll(applicationContext)
            HeatmapWidget.sendUpdateAll(applicationContext)
            Log.d("WidgetUpdateWorker", "doWork finished")
            Result.success()
        } catch (e: Exception) {
            Log.e("WidgetUpdateWorker", "Widget update failed", e)
            // Failure, not retry, so WorkManager does not rerun this attempt.
            Result.failure()
        }
    }
}
