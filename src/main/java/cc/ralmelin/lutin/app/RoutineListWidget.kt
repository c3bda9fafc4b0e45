/*
 * Renders a Glance home-screen widget that lists today's routine schedule instances, filtered and
 * styled by settings stored for each widget. provideGlance reads the HomeWidgetGlanceState
 * supplied by stateDefinition. GlanceContent builds a DataService from that state's preferences
 * and reads the widget's own SharedPreferences for group, tag, column split, font scale,
 * transparency and colour mode. It gets the instances from getSchedules, wraps each one in
 * RoutineListItem, sorts them by order and draws a header plus a grid. RoutineListItemWidget draws
 * each row, and a tap on a row either launches MainActivity with a URI or runs the
 * RoutineItemClickAction callback with parameters.
 */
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
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.glance.action.Action
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.height
import androidx.glance.layout.width
import androidx.glance.text.TextDecoration
import androidx.glance.unit.ColorProvider

/**
 * Because its stateDefinition is HomeWidgetGlanceStateDefinition, currentState inside
 * provideContent yields a HomeWidgetGlanceState holding the preferences that DataService reads.
 */
class RoutineListWidget : GlanceAppWidget() {

    companion object {
        /**
         * Passes each id, together with a new RoutineListWidget instance, to
         * GlaceAppWidgetUpdate.update. An empty list results in no calls.
         */
        fun sendUpdate(context: Context, glanceIds: List<GlanceId>) {
            if (glanceIds.isNotEmpty()) {
                glanceIds.forEach {
                    GlaceAppWidgetUpdate.update(context, RoutineListWidget(), it)
                }
            }
        }

        /**
         * Suspends because getGlanceIds is a suspend call. It collects the ids of every placed
         * instance of this widget class and hands them to sendUpdate.
         */
        suspend fun sendUpdateAll(context: Context) {
            val glanceIds =
                GlanceAppWidgetManager(context).getGlanceIds(RoutineListWidget::class.java)
            sendUpdate(context, glanceIds)
        }
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The lambda is a composition, so currentState is read again whenever the widget state
        // changes, and the whole list is rebuilt from it.
        provideContent {
            val state = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, id, state)

        }
    }

    /**
     * Reads all data during composition: routines, order list and settings come from DataService,
     * and per-widget options come from a SharedPreferences file keyed by the platform appWidgetId.
     * Each stored option falls back to a default when its key is missing.
     */
    @Composable
    private fun GlanceContent(context: Context, id: GlanceId, state: HomeWidgetGlanceState) {
        val preferences = state.preferences
        val dataService = DataService(preferences)
        val userId = dataService.userId
        val timePattern = dataService.timePattern
        val weekday = dataService.startWeekday
        val routineFragments = dataService.getRoutines()
        val orderList = dataService.getRoutineScheduleOrderList()

        // Maps the Glance id to the platform widget id, which is needed to find the preferences
        // file named by RoutineListWidgetConfigureActivity.getWidgetPrefsId.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)

        val pref = context.getSharedPreferences(
            RoutineListWidgetConfigureActivity.getWidgetPrefsId(appWidgetId),
            Context.MODE_PRIVATE
        )
        // Defaults to "single". The elvis operator covers the nullable return type of getString.
        val group = pref.getString("group", "single") ?: "single"
        val strTag = pref.getString("tag", null)
        // The tag is stored as JSON. A missing key leaves tag null, which disables tag filtering
        // in getSchedules.
        val tag = if (strTag == null) null else Gson().fromJson(strTag, TagData::class.java)
        val splitColumn = pref.getBoolean("split_column", false)
        // Stored as a percentage integer, so 120 becomes a 1.2 multiplier and the default of 100
        // gives 1.0. Text sizes, paddings and gaps are all multiplied by this value.
        val fontSizeMultiplier = pref.getInt("fontSizeMultiplier", 100) / 100f
        // Same percent-to-fraction conversion as the font size, e.g. 80 becomes 0.8. It feeds the
        // background colour and the border alpha.
        val transparency = pref.getInt("transparency", 100) / 100f
        // The stored value "app" defers to DataService.darkMode. Any other stored value is used as
        // the theme string unchanged.
        val colorMode = pref.getString("dark_mode", "app").let {
            if (it == "app") dataService.darkMode else it
        }
        val isPremium = dataService.getIsPremium()

        val today = DateUtil.currentDate
        val columnCount = if (splitColumn) 2 else 1
        // The items are sorted by RoutineListItem.order after mapping. sortedBy is stable, so
        // items with equal order keep the sequence produced by getSchedules.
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
        // The launch action is set and the data left null, so this tap only opens the app without
        // a deep link.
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

                        // The header shows completed over total, e.g. 3 of 5 items with
                        // completedAny gives "3/5".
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

                    // The tag title appears only when the widget filters by a tag. It is coloured
                    // by getPrimary from the tag's hex colour and the colour mode.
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
                    itemsIndexed(
                        items = schedules,
                        itemId = { _, item -> item.schedule.id.hashCode().toLong() }
                    ) { index, item ->
                        // The last row is the one holding the final item
                        val isLastRow = index / columnCount >= max(
                            0,
                            schedules.size - 1
                        ) / columnCount
                        // With 2 columns and 5 items, index 3 is the last column (3 % 2 == 1), and
                        // index 4 is the first column and in the last row (4 / 2 >= 4 / 2). With
                        // one column every item is both first and last column.
                        val isLastColumn = index % columnCount == columnCount - 1
                        val isFirstColumn = index % columnCount == 0

                        // Arguments are positional: isLastRow becomes showBorder, isFirstColumn
                        // becomes includeLeftGap and isLastColumn becomes includeRightGap.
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
     * Any group other than "today" or "etc", including the default "single", gets the single
     * title.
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

    /**
     * Keeps routines carrying the tag's id, expands each routine into schedule instances for
     * today, and drops instances whose periodActivity is null. It then orders the rest with
     * sortRoutineSchedules and orderList, and finally selects by group.
     */
    private fun getSchedules(
        dataService: DataService,
        today: ZonedDateTime,
        routineFragments: List<TaskFragment>,
        group: String,
        tag: TagData?,
        orderList: List<String>,
        weekday: DayOfWeek
    ): List<TaskScheduleInstanceWithActivity> {
        val currentRoutines =
            if (tag != null) routineFragments.filter {
                it.tags.any { routineTag ->
                    routineTag.id == tag.id
                }
            } else routineFragments
        // Both activity lists are fetched once and shared by every Task expansion, rather than
        // queried per routine.
        val completeActivities = dataService.getAllRoutineScheduleActivities()
        val newCompleteActivities = dataService.getAllNewRoutineScheduleActivities()
        val routineSchedules =
            sortRoutineSchedules(currentRoutines.flatMap { Task(it).getScheduleInstanceWithActivity(dataService, today, weekday, completeActivities, newCompleteActivities) }
                .filter { it.periodActivity != null },
                orderList)

        // "today" keeps instances whose period lastDate is on or before today, and "etc" keeps
        // those whose lastDate is after it, so the two groups split the list between them. Any
        // other group returns everything. Each instance is expected to have a non-null period
        // here.
        return if (group == "today") {
            routineSchedules.filter { !it.period!!.lastDate.isAfter(today) }
        } else if (group == "etc") {
            routineSchedules.filter { it.period!!.lastDate.isAfter(today) }
        } else {
            routineSchedules
        }
    }

    /**
     * The lint suppression applies only to this getter's use of HomeWidgetGlanceStateDefinition.
     */
    @get:SuppressLint("RestrictedApi")
    override val stateDefinition: GlanceStateDefinition<*>
        get() = HomeWidgetGlanceStateDefinition()
}

/**
 * Draws an empty, zero-size text so that a modifier can be attached to the row without adding
 * visible content.
 */
@Composable
fun EmptyText(modifier: GlanceModifier = GlanceModifier) {
    Text(
        text = "",
        modifier = modifier,
        style = TextStyle(
            fontSize = 0.fsp,
        ),
    )
}

/**
 * Draws one list row: a coloured bar, the title, an optional "+n" badge, a count and suffix, and a
 * one-dp separator. It also picks the row's click action, and all sizes scale with
 * textScalePercentage.
 */
@Composable
fun RoutineListItemWidget(
    context: Context,
    item: RoutineListItem,
    showBorder: Boolean,
    includeLeftGap: Boolean,
    includeRightGap: Boolean,
    textScalePercentage: Float,
    backgroundScalePercentage: Float,
    theme: String?,
) {
    // thin separator line below the item
    @Composable
    fun border() {
        // The last row's separator is white. Other rows use getBorderGrey with alpha mapped from
        // transparency into 0.25..1, e.g. 0.6 gives 0.6 * 0.75 + 0.25 = 0.7.
        Box(
            modifier = GlanceModifier.height(1.dp).fillMaxWidth().background(
                if (showBorder) {
                    ColorProvider(Color.White)
                } else {
                    getBorderGrey(backgroundScalePercentage * 0.75f + 0.25f, theme)
                },
            ),
        ) {}
    }

    @Composable
    fun box(modifier: GlanceModifier) {
        // Both onWhite and item.color are passed to each getColorProvider call below, along with
        // the theme.
        val onWhite = getOnWhite(item.color)
        // The badge needs a target amount, a positive current amount and a multi-day period.
        val showCurrentAmount = item.hasTargetAmount && item.currentAmount > 0 && item.schedule.period!!.multiDay
        Row(modifier = modifier) {
            // The vertical colour bar drops to 0.2 alpha once the item has any completion.
            Box(
                modifier = GlanceModifier.fillMaxHeight()
                    .width(2.4.dp * textScalePercentage)
                    .cornerRadius(1.2.dp * textScalePercentage)
                    .background(
                        getColorProvider(
                            onWhite.copy(alpha = if (item.completedAny) 0.2f else 1f),
                            item.color.copy(alpha = if (item.completedAny) 0.2f else 1f),
                            theme,
                        ),
                    ),
            ) {}
            Row(
                modifier = GlanceModifier.defaultWeight(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title is greyed when completedAny and struck through only when completedOn.
                Text(
                    text = item.title,
                    maxLines = 1,
                    style = TextStyle(
                        color = if (item.completedAny) {
                            getTextLightGrey(theme)
                        } else {
                            getTextPrimary(theme)
                        },

                        fontSize = 13.fsp * textScalePercentage,
                        textDecoration = if (item.completedOn) TextDecoration.LineThrough else TextDecoration.None,
                    ),
                    modifier = GlanceModifier.padding(
                        start = 5.dp * textScalePercentage,
                        top = 3.dp * textScalePercentage,
                        bottom = 3.dp * textScalePercentage,
                    ).defaultWeight(),
                )
                // The badge shows the current amount, e.g. "+2", on a tinted rounded background
                // that fades when completed.
                if (showCurrentAmount) {
                    Spacer(modifier = GlanceModifier.width(4.dp * textScalePercentage))
                    Text(
                        text = "+${item.currentAmount}",
                        maxLines = 1,
                        modifier = GlanceModifier.padding(
                            start = 4.dp * textScalePercentage,
                            end = 5.dp * textScalePercentage,
                        ).background(
                            getColorProvider(
                                onWhite.copy(alpha = if (item.completedAny) 0.1f else 0.25f),
                                item.color.copy(alpha = if (item.completedAny) 0.1f else 0.25f),
                                theme,
                            ),
                        ).cornerRadius(8.dp * textScalePercentage),
                        style = TextStyle(
                            color = getColorProvider(
                                onWhite.copy(alpha = if (item.completedAny) 0.3f else 1f),
                                item.color.copy(alpha = if (item.completedAny) 0.3f else 1f),
                                theme,
                            ),
                            fontSize = 9.fsp * textScalePercentage,
                            fontWeight = FontWeight.Medium,
                        ),
                    )
                } else {
                    // to show the empty widget with white rounded corner
                    Spacer(modifier = GlanceModifier.width(0.dp))
                    EmptyText(GlanceModifier.background(Color.White))
                }
                // This text is empty when showing time. Otherwise it holds the amount or
                // success-day count, e.g. "3" followed by "/5" from the next text.
                Text(
                    text = if (item.showTime) {
                        ""
                    } else {
                        if (item.hasTargetAmount) {
                            "${item.amount}"
                        } else if (item.hasDays) {
                            "${item.periodSuccessDays}"
                        } else {
                            ""
                        }
                    },
                    maxLines = 1,
                    modifier = GlanceModifier.padding(
                        start = 4.dp * textScalePercentage,
                    ),
                    style = TextStyle(
                        color = getColorProvider(
                            onWhite.copy(alpha = if (item.completedAny) 0.3f else 1f),
                            item.color.copy(alpha = if (item.completedAny) 0.3f else 1f),
                            theme,
                        ),
                        fontSize = 12.fsp * textScalePercentage,
                    ),
                )
                // Shows the time when showTime is set, otherwise "/target", "/days", or "D-n" only
                // while remainingDay is above zero. Time mode requires item.time to be non-null.
                Text(
                    text = if (item.showTime) item.time!! else if (item.hasTargetAmount) {
                        "/${item.targetAmount}"
                    } else if (item.hasDays) {
                        "/${item.days}"
                    } else {
                        if (item.remainingDay > 0) "D-${item.remainingDay}" else ""
                    },
                    maxLines = 1,
                    style = TextStyle(
                        color = if (item.completedAny) {
                            getTextLightGrey(theme)
                        } else {
                            getTextGrey(theme)
                        },
                        fontSize = 12.fsp * textScalePercentage,
                    ),
                )
            }
        }
    }

    // Rows in the first or last column get a 20 dp outer gap, while inner column edges get 6 dp
    // scaled.
    Column(
        modifier = GlanceModifier.fillMaxSize().padding(
            start = if (includeLeftGap) { 20.dp } else { 6.dp * textScalePercentage },
            end = if (includeRightGap) { 20.dp } else { 6.dp * textScalePercentage },
        ).fillMaxWidth(),
    ) {
        val boxModifier = GlanceModifier.fillMaxWidth()
            .padding(vertical = 5.dp * textScalePercentage)
            .defaultWeight()
        // Three cases apply. Without enableToggle, the tap opens the premium dialog deep link.
        // With it, the tap launches the app for a completed item with a target amount, or for an
        // uncompleted item with a mainEntry. Every other case runs RoutineItemClickAction in
        // place.
        val clickAction: Action = if (item.enableToggle) {
            if ((if (item.completedOn) item.hasTargetAmount else item.mainEntry != null)) {
                // launches the app through the home_widget launch action
                val intent = Intent(context, MainActivity::class.java)
                intent.data = item.completeTaskScheduleActivityURL
                intent.action = "es.antonborri.home_widget.action.LAUNCH"
                actionStartActivity(intent)
            } else {
                // Builds the callback's parameters. time and remindBefore are added only when
                // present, so the callback must tolerate their absence.
                val parameters = buildList<ActionParameters.Pair<out Any>> {
                    add(RoutineItemClickAction.userIdKey to (item.userId ?: ""))
                    add(RoutineItemClickAction.taskIdKey to item.schedule.schedule.task.id)
                    add(RoutineItemClickAction.scheduleIdKey to item.scheduleFragment.id)
                    // Plain items with neither target amount nor days are marked "done"; all
                    // others are marked "amount".
                    add(RoutineItemClickAction.typeKey to if (!item.hasTargetAmount && !item.hasDays) "done" else "amount")
                    add(RoutineItemClickAction.titleKey to item.title)
                    add(RoutineItemClickAction.titleWithTargetAmountKey to item.schedule.schedule.titleWithTargetAmount)
                    add(RoutineItemClickAction.dateKey to item.date.getDateString())
                    item.schedule.time?.let {
                        add(RoutineItemClickAction.timeKey to it.getTimeString())
                    }
                    add(RoutineItemClickAction.periodFromKey to item.schedule.period!!.startAt.getDateString())
                    add(RoutineItemClickAction.periodToKey to item.schedule.period!!.endAt.getDateString())
                    add(RoutineItemClickAction.periodLastDateKey to item.schedule.period!!.lastDate)
                    // done is true when this tap reaches the target: with target 5, amount 4 gives
                    // true (4 < 4 is false) and amount 3 gives false. It is always false for an
                    // item already completedOn.
                    add(
                        RoutineItemClickAction.doneKey to if (item.completedOn || item.hasTargetAmount && item.amount < item.targetAmount - 1) {
                            false
                        } else {
                            true
                        },
                    )
                    // unDone mirrors completedOn, so a tap on a completed item is sent as an undo.
                    add(RoutineItemClickAction.unDoneKey to item.completedOn)
                    // A missing target amount is sent as 0.
                    add(RoutineItemClickAction.targetAmountKey to (item.schedule.schedule.fragment.targetAmount ?: 0))
                    add(RoutineItemClickAction.notificationEnabledKey to item.schedule.schedule.fragment.notificationEnabled)
                    item.schedule.schedule.fragment.remindBefore?.let { remindBefore ->
                        add(RoutineItemClickAction.remindBeforeKey to remindBefore)
                    }
                    add(RoutineItemClickAction.createdAtKey to item.schedule.schedule.fragment.createdAt)
                }
                // The pairs are spread into actionParametersOf so RoutineItemClickAction receives
                // them under its own keys.
                actionRunCallback<RoutineItemClickAction>(
                    actionParametersOf(*parameters.toTypedArray()),
                )
            }
        } else {
            val intent = Intent(context, MainActivity::class.java)
            intent.data = Uri.parse("lutin://show_widget_toggle_premium_dialog?homeWidget=1")
            intent.action = "es.antonborri.home_widget.action.LAUNCH"
            actionStartActivity(intent)
        }
        // The click is attached only to the content box, and the separator is drawn beneath it.
        box(boxModifier.clickable(clickAction))
        border()
    }
}
