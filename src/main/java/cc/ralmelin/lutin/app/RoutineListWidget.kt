package cc.ralmelin.lutin.app

import android.annotation.SuppressLint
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
import androidx.glance.appwidget.lazy.GridCells
import androidx.glance.appwidget.lazy.LazyVerticalGrid
import androidx.glance.appwidget.lazy.itemsIndexed
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.google.gson.Gson
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition
import java.time.DayOfWeek
import java.time.ZonedDateTime
import kotlin.math.max

class RoutineListWidget : GlanceAppWidget() {

    companion object {
        fun sendUpdate(context: Context, glanceIds: List<GlanceId>) {
            // An empty id list, for example when no widget is placed, triggers no updates.
            if (glanceIds.isNotEmpty()) {
                glanceIds.forEach {
                    GlaceAppWidgetUpdate.update(context, RoutineListWidget(), it)
                }
            }
        }

        suspend fun sendUpdateAll(context: Context) {
            val appId =
                GlanceAppWidgetManager(context).getGlanceIds(RoutineListWidget::class.java)
            sendUpdate(context, appId)
        }
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // This state type must match the one built by stateDefinition below, because the
            // routine data is read from its preferences.
            val state = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, id, state)

        }
    }

    @Composable
    private fun GlanceContent(context: Context, id: GlanceId, state: HomeWidgetGlanceState) {
        val preferences = state.preferences
        val dataService = DataService(preferences)
        val userId = dataService.getUserId()
        val timePattern = dataService.getTimePattern()
        val weekday = dataService.getStartWeekday()
        val routineFragments = dataService.getRoutines()
        val orderList = dataService.getRoutineScheduleOrderList()

        // Settings are read from a preferences file keyed by the app widget id, so each placed
        // widget keeps its own group, tag and style.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)

        val pref = context.getSharedPreferences(
            RoutineListWidgetConfigureActivity.getWidgetPrefsId(appWidgetId),
            Context.MODE_PRIVATE
        )
        val group = pref.getString("group", "single") ?: "single"
        val strTag = pref.getString("tag", null)
        // The tag is stored as JSON. A missing entry means no tag filter, so every routine is
        // shown.
        val tag = if (strTag == null) null else Gson().fromJson(strTag, TagData::class.java)
        val splitColumn = pref.getBoolean("split_column", false)
        // Settings are stored as whole percentages. A stored 120 scales text and spacing by 1.2,
        // and a missing value gives 1.0.
        val fontSizeMultiplier = pref.getInt("fontSizeMultiplier", 100) / 100f
        val transparency = pref.getInt("transparency", 100) / 100f
        // "app" means follow the app's own dark mode setting. Any other stored value is used as
        // the color mode directly.
        val colorMode = pref.getString("dark_mode", "app").let {
            if (it == "app") dataService.getDarkMode() else it
        }
        val isPremium = dataService.getIsPremium()

        val today = DateUtil.getCurrentDate()
        // Split mode lays the items out in two grid columns.
        val columnCount = if (splitColumn) 2 else 1
        val schedules = getSchedules(
            dataService,
            today,
            routineFragments,
            group,
            tag,
            orderList,
            weekday
        ).map {
            RoutineListItem(it, userId, timePattern, today, isPremium)
        }.sortedBy {
            it.order
        }

        // Tapping the widget opens the app through the home widget launch action
        val intent = Intent(context, MainActivity::class.java)
        intent.data = null
        intent.action = "es.antonborri.home_widget.action.LAUNCH"

        Box(
            modifier = GlanceModifier
                .padding(vertical = 20.dp)
                .clickable(actionStartActivity(intent))
                .fillMaxSize()
                .background(getBackgroundColor(transparency, colorMode))
        ) {
            Column {
                Row(
                    modifier = GlanceModifier.padding(horizontal = 20.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(modifier = GlanceModifier.defaultWeight()) {
                        Text(
                            text = getTitle(context, group),
                            style = TextStyle(
                                color = getTextPrimary(colorMode),
                                fontSize = 16.fsp * fontSizeMultiplier,
                                fontWeight = FontWeight.Bold
                            ),
                            maxLines = 1
                        )

                        // The header shows completed over total across the filtered list, for
                        // example 3 of 5 done as "3/5". An empty list shows "0/0".
                        val count = schedules.count { it.completedAny }
                        Text(
                            text = "$count/${schedules.size}",
                            modifier = GlanceModifier.padding(start = 4.dp * fontSizeMultiplier),
                            style = TextStyle(
                                color = getTextLightGrey(colorMode),
                                fontSize = 16.fsp * fontSizeMultiplier,
                                fontWeight = FontWeight.Medium
                            ),
                            maxLines = 1
                        )
                    }

                    if (tag != null) {
                        Text(
                            text = tag.title,
                            modifier = GlanceModifier.padding(start = 4.dp * fontSizeMultiplier),
                            style = TextStyle(
                                color = getPrimary(
                                    colorFromHex(tag.color),
                                    colorMode
                                ),
                                fontSize = 13.fsp * fontSizeMultiplier,
                                fontWeight = FontWeight.Medium
                            )
                        )
                    }
                }

                LazyVerticalGrid(
                    gridCells = GridCells.Fixed(columnCount),
                    modifier = GlanceModifier.padding(top = 8.dp * fontSizeMultiplier)
                ) {
                    // The item id is the hash of the schedule id widened to Long, so it stays the
                    // same for a schedule across redraws.
                    itemsIndexed(
                        items = schedules,
                        itemId = { _, item -> item.schedule.id.hashCode().toLong() }
                    ) { index, item ->
                        // The last row is the one holding the final item
                        val isLastRow = index / columnCount >= max(
                            0,
                            schedules.size - 1
                        ) / columnCount
                        // With two columns, index 3 gives 3 % 2 == 1, so it is the last column.
                        // With one column, every item is both the first and the last column.
                        val isLastColumn = index % columnCount == columnCount - 1
                        val isFirstColumn = index % columnCount == 0

                        RoutineListItemWidget(
                            context,
                            item,
                            isLastRow,
                            isFirstColumn,
                            isLastColumn,
                            fontSizeMultiplier,
                            transparency,
                            colorMode
                        )
                    }
                }
            }
        }

    }

    /**
     * Any group other than "today" or "etc" uses the single-list title.
     */
    private fun getTitle(context: Context, group: String): String {
        return if (group == "today") {
            context.getString(R.string.routine_list_widget_group_title_today)
        } else if (group == "etc") {
            context.getString(R.string.routine_list_widget_group_title_etc)
        } else {
            context.getString(R.string.routine_list_widget_group_title_single)
        }
    }

    private fun getSchedules(
        dataService: DataService,
        today: ZonedDateTime,
        routineFragments: List<TaskFragment>,
        group: String,
        tag: TagData?,
        orderList: List<String>,
        weekday: DayOfWeek
    ): List<TaskScheduleInstanceWithActivity> {
        // A routine is kept when any of its tags has the selected tag's id.
        val currentRoutines =
            if (tag != null) routineFragments.filter {
                it.tags.any { routineTag ->
                    routineTag.id == tag.id
                }
            } else routineFragments
        val completeActivities = dataService.getAllRoutineScheduleActivities()
        val newCompleteActivities = dataService.getAllNewRoutineScheduleActivities()
        // Only schedules with a period activity are kept. The group filters below dereference
        // period with !!, so every schedule that reaches them must have a period.
        val routineSchedules =
            currentRoutines.flatMap { Task(it).getScheduleInstanceWithActivity(dataService, today, weekday, completeActivities, newCompleteActivities) }
                .filter { it.periodActivity != null }
                .sortRoutineSchedules(orderList)

        // "today" keeps periods whose last date is today or earlier, and "etc" keeps only those
        // ending after today, so the two groups split the list with no overlap. Any other group
        // value keeps everything.
        return if (group == "today") {
            routineSchedules.filter { !it.period!!.lastDate.isAfter(today) }
        } else if (group == "etc") {
            routineSchedules.filter { it.period!!.lastDate.isAfter(today) }
        } else {
            routineSchedules
        }
    }

    @SuppressLint("RestrictedApi")
    override val stateDefinition: GlanceStateDefinition<*>
        get() = HomeWidgetGlanceStateDefinition()
}
