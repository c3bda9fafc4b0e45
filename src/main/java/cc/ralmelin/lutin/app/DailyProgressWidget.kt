/*
 * Renders a home-screen widget that summarises today's routine progress. On each composition it
 * loads the home_widget shared state into a DataService, gathers schedule instances for every
 * routine at the current date, keeps those whose period has ended and counts how many have a
 * completion. Transparency and dark mode come from preferences that the configure activity writes
 * under a name keyed by the app widget id. The companion's sendUpdate functions refresh either the
 * given instances or all placed instances of this widget.
 */
package cc.ralmelin.lutin.app

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.color.ColorProvider
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition

import java.time.LocalDate
import java.time.format.DateTimeFormatter

class DailyProgressWidget : GlanceAppWidget() {

    companion object {
        /**
         * Looks up every placed instance of this widget class and passes all of their ids to
         * sendUpdate.
         */
        suspend fun sendUpdateAll(context: Context) {
            sendUpdate(context, GlanceAppWidgetManager(context).getGlanceIds(DailyProgressWidget::class.java))
        }

        /**
         * Refreshes each given id with a new DailyProgressWidget instance; an empty list does
         * nothing.
         */
        fun sendUpdate(context: Context, glanceIds: List<GlanceId>) {
            if (!glanceIds.isEmpty()) {
                for (glanceId in glanceIds) {
                    GlaceAppWidgetUpdate.update(context, DailyProgressWidget(), glanceId)
                }
            }
        }
    }

    /**
     * Backs the widget with home_widget's state, so currentState in provideGlance yields a
     * HomeWidgetGlanceState whose preferences feed DataService.
     */
    override val stateDefinition: GlanceStateDefinition<*>
        get() = HomeWidgetGlanceStateDefinition()

    @Composable
    private fun GlanceContent(context: Context, glanceId: GlanceId, widgetState: HomeWidgetGlanceState) {
        val service = DataService(widgetState.preferences)
        val routines = service.getRoutines()
        val startWeekday = service.startWeekday
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
        val prefs = context.getSharedPreferences(
            DailyProgressWidgetConfigureActivity.getWidgetPrefsId(appWidgetId), Context.MODE_PRIVATE)
        // Stored as a whole number that defaults to 100 and is scaled to a fraction, so 40 becomes
        // 0.4.
        val transparency = prefs.getInt("transparency", 100).toFloat() / 100
        // The value "app", which is also the default, defers to the dark mode setting held in the
        // app's shared state.
        var darkMode = prefs.getString("dark_mode", "app")
        if (darkMode == "app") {
            darkMode = service.darkMode
        }
        val now = DateUtil.currentDate
        val routineScheduleActivities = service.getAllRoutineScheduleActivities()
        val newRoutineScheduleActivities = service.getAllNewRoutineScheduleActivities()
        val todaysRoutinesWithActivity = ArrayList<TaskScheduleInstanceWithActivity>()
        // Every routine contributes its schedule instances for today, and all of them are gathered
        // before the filtering step.
        for (routine in routines) {
            todaysRoutinesWithActivity.addAll(Task(routine)
                .getScheduleInstanceWithActivity(service, now, startWeekday, routineScheduleActivities, newRoutineScheduleActivities))
        }
        // keep routines whose current period ends no later than now
        val routinesWithEndDate = ArrayList<TaskScheduleInstanceWithActivity>()
        for (routine in todaysRoutinesWithActivity) {
            // Instances without period activity are skipped; for the rest, period must be non-null
            // because it is force-unwrapped.
            if (routine.periodActivity != null && !routine.period!!.lastDate.isAfter(now)) {
                routinesWithEndDate.add(routine)
            }
        }
        val routinesWithEndDateTotal = routinesWithEndDate.size
        var routinesWithEndDateCompleted = 0
        for (routine in routinesWithEndDate) {
            // An instance counts as completed when completedAny reports a completion as of today's
            // date.
            if (routine.periodActivity!!.completedAny(now)) {
                routinesWithEndDateCompleted++
            }
        }
        // With no qualifying routines the total is 0, so 0 >= 0 makes isAllDone true and the
        // completed message replaces the progress bar.
        val isAllDone = routinesWithEndDateCompleted >= routinesWithEndDateTotal
        // Checking the completed count first also stops a zero total from producing 0/0; for
        // example, 3 of 4 gives 0.75.
        val percent =
            if (routinesWithEndDateCompleted <= 0) 0F else routinesWithEndDateCompleted / routinesWithEndDateTotal.toFloat()
        // opens the app through the home_widget launch action
        val intent = Intent(context, MainActivity::class.java)
        intent.data = null
        intent.action = "es.antonborri.home_widget.action.LAUNCH"
        val backgroundColor = getBackgroundColor(transparency, darkMode)
        Box(GlanceModifier.clickable(actionStartActivity(intent)).fillMaxSize().background(backgroundColor),
            contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(context.getString(R.string.daily_progress_widget_today_routine),
                    style = TextStyle(color = getTextGrey(darkMode),
                        fontWeight = FontWeight.Medium, fontSize = 12.fsp))
                Text(todayFormatted(context),
                    style = TextStyle(color = getTextPrimary(darkMode),
                        fontWeight = FontWeight.Medium, fontSize = 18.fsp))
                if (!isAllDone) {
                    Column(GlanceModifier.padding(top = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        // Maps transparency 0..1 onto 0.25..1 for the track colour, so 0.4 gives
                        // 0.55 and the value passed is never below 0.25.
                        val progressBarColor = getTileActiveColor(transparency * 0.75F + 0.25F, darkMode)
                        // The outer box is the 120-wide track; the inner fill uses the same radius
                        // and height, with its width scaled by percent, so 0.75 gives 90.
                        Box(GlanceModifier.cornerRadiusCompat(context, 3.6F, progressBarColor, 120F, 7.2F)) {
                            // At zero the fill box is skipped, so no zero-width box is created.
                            if (percent > 0) {
                                Box(GlanceModifier.cornerRadiusCompat(context, 3.6F,
                                    ColorProvider(day = getPrimary(), night = getPrimary()), 120F * percent, 7.2F)) {
                                }
                            }
                        }
                        Row(GlanceModifier.padding(top = 3.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            // Shows completed over total, for example 3 / 4, counting only the
                            // routines whose period has ended.
                            Text(routinesWithEndDateCompleted.toString(), style = TextStyle(color = ColorProvider(getPrimary()),
                                fontWeight = FontWeight.Medium, fontSize = 20.fsp))
                            val textColor = getTextLightGrey(darkMode)
                            Text("/", GlanceModifier.padding(horizontal = 2.dp),
                                style = TextStyle(color = textColor, fontWeight = FontWeight.Medium,
                                    fontSize = 18.fsp))
                            Text(routinesWithEndDateTotal.toString(),
                                style = TextStyle(color = textColor, fontWeight = FontWeight.Medium,
                                    fontSize = 18.fsp))
                        }
                    }
                } else {
                    Text(context.getString(R.string.daily_progress_widget_completed),
                        style = TextStyle(color = ColorProvider(getPrimary()), fontSize = 16.fsp))
                }
            }
        }
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {

        provideContent {

            // Reading state inside provideContent lets the content recompose with the latest
            // shared preferences whenever the widget is updated.
            val widgetState = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, id, widgetState)

        }

    }

    /**
     * Formats the current system date with the pattern from the date_format_mde string resource,
     * so the date layout follows the app's localized strings.
     */
    private fun todayFormatted(context: Context): String {
        val today = LocalDate.now()
        val formatOut = context.getString(R.string.date_format_mde)
        val formatter = DateTimeFormatter.ofPattern(formatOut)
        return today.format(formatter)
    }
}
