/*
 * Renders a home-screen heatmap of routine activity as a Glance app widget, with one tile per day
 * in seven-row weekly columns that end with the current week. Each composition reads shared app
 * data through the home_widget Glance state. It then applies the routine or tag filter saved in
 * that widget's own SharedPreferences, sizes the grid from the widget's reported dimensions, and
 * colours each tile from merged activity histories indexed by days before today. Tile positions
 * are 1-based and column-major, so a tile's day offset is today's position minus its own. The
 * companion functions re-render one or all placed instances.
 */
package cc.ralmelin.lutin.app

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.google.gson.Gson
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition
import androidx.glance.layout.Row
import kotlin.math.ceil

class HeatmapWidget : GlanceAppWidget() {
    /**
     * Binds the widget to the home_widget plugin's state, so currentState in provideGlance yields
     * a HomeWidgetGlanceState whose preferences feed DataService.
     */
    override val stateDefinition: GlanceStateDefinition<*>
        get() = HomeWidgetGlanceStateDefinition()

    /**
     * Days per column; also the modulus for weekday offsets and the multiplier in position math.
     */
    private val rows = 7
    /**
     * Gap between tiles as a fraction of tile size; 20dp tiles get 4.5dp gaps.
     */
    private val spacingRatio = 0.225f

    @Composable
    private fun GlanceContent(
        context: Context,
        id: GlanceId,
        state: HomeWidgetGlanceState
    ) {
        val data = DataService(state.preferences)

        val routines = data.getRoutines()
        val startWeekday = data.startWeekday
        val tags = data.getTags()

        // The platform widget id keys both the per-widget preferences named by the configure
        // activity and the size options read below.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        val prefs = context.getSharedPreferences(
            HeatmapWidgetConfigureActivity.getWidgetPrefsId(appWidgetId),
            Context.MODE_PRIVATE
        )

        // Filter settings
        val tagString = prefs.getString("tag", null)
        // The tag filter is stored as JSON and parsed with Gson; its colour is taken from the
        // matching entry in the current tag list, not from this stored copy.
        val tag = tagString?.let { Gson().fromJson(it, TagData::class.java) }
        val routineId = prefs.getString("routine", null)

        var filteredRoutines: List<TaskFragment> = routines
        var selectedRoutine: TaskFragment? = null
        var title = context.getString(R.string.routine_all)
        var color = getPrimary()

        // A saved routine takes precedence over a saved tag; if that routine is no longer found,
        // all routines with the default title and colour are shown and the tag is not consulted.
        if (routineId != null) {
            selectedRoutine = routines.firstOrNull { it.id == routineId }
            if (selectedRoutine != null) {
                filteredRoutines = listOf(selectedRoutine)
                title = selectedRoutine.title

                if (selectedRoutine.color != null) {
                    color = selectedRoutine.color.let { colorFromHex(it) }
                }
            }
        } else if (tag != null) {
            // Keeps routines carrying any tag with the filter's id; if none match, there are no
            // tasks to merge.
            filteredRoutines = routines.filter { r -> r.tags.any { it.id == tag.id } }
            title = tag.title

            val selectedTag = tags.firstOrNull { it.id == tag.id }
            if (selectedTag != null && selectedTag.color != null) {
                color = selectedTag.color.let { colorFromHex(it) }
            }
        }

        val colorOnWhite = getOnWhite(color)

        // Preferences
        val now = DateUtil.currentDate
        // Stored as a percentage; the default 100 gives 1.0.
        val transparency = prefs.getInt("transparency", 100) / 100f

        // The value "app" defers to the app's own dark-mode setting; any other stored string is
        // passed through unchanged.
        val darkMode = prefs.getString("dark_mode", "app").let {
            if (it == "app") data.darkMode else it
        }

        // Add action to open the app when the widget is clicked
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            // `this.` is required because the local `data` holds the DataService; this line clears
            // the Intent's data URI.
            this.data = null
            action = "es.antonborri.home_widget.action.LAUNCH"
        }

        val action = actionStartActivity(launchIntent)

        val baseSize = 20.dp
        val textPadding = 12.dp

        Box(
            modifier = GlanceModifier
                .padding(top = 20.dp)
                .clickable(action)
                .fillMaxSize()
                .background(getBackgroundColor(
                    transparency,
                    darkMode
                ))
        ) {
            val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
            val orientation = context.resources.configuration.orientation
            // Portrait uses minimum width with maximum height, landscape maximum width with
            // minimum height, the pairing AppWidgetManager reports for each orientation.
            val maxWidth = options.getInt(if (orientation == Configuration.ORIENTATION_PORTRAIT) AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH else AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
            val maxHeight = options.getInt(if (orientation == Configuration.ORIENTATION_PORTRAIT) AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT else AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
            // Reserves 40dp on each axis, and on the height also the 12dp grid gap and a further
            // 28dp.
            val size = calcTileSize(baseSize, maxWidth.dp - 40.dp, maxHeight.dp - 40.dp - textPadding - 28.dp)

            // Today always lands in the last column, so earlier columns hold past weeks.
            val posToday = getPosToday(now, startWeekday, size.columns)
            val dateHorizonForTask = selectedRoutine?.endAt
            // Days from today to the routine's end date, added to today's position; past tiles
            // beyond it take the dim fallback colour. Only a single selected routine sets a
            // horizon.
            val posHorizon = if (dateHorizonForTask != null) ChronoUnit.DAYS.between(now, dateHorizonForTask).toInt() + posToday else null

            val combinedTasks = filteredRoutines.map { Task(it) }
            // Requests one history entry per tile, columns * rows, e.g. 70 for ten columns.
            val activityHistories = getHistories(data, now, combinedTasks, size.columns * rows, startWeekday)

            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = title,
                    modifier = GlanceModifier.padding(start = 20.dp, end = 20.dp).fillMaxWidth(),
                    style = TextStyle(
                        color = getTextPrimary(
                            darkMode
                        ),
                        fontSize = 16.fsp,
                        fontWeight = FontWeight.Bold
                    ),
                    maxLines = 1
                )

                // Each cell gets leading padding except in the first row and column, so gaps fall
                // only between tiles.
                GridStack(
                    rows, size.columns,
                    modifier = GlanceModifier.padding(top = 12.dp)
                ) { rowIndex, columnIndex ->
                    val activityPos = getPos(rowIndex, columnIndex)
                    val tileColor = getTileColor(colorOnWhite, color, activityHistories, activityPos, posToday, posHorizon, transparency, darkMode)

                    Box(
                        modifier = GlanceModifier.padding(
                            start = if (columnIndex == 0) 0.dp else size.spacing,
                            top = if (rowIndex == 0) 0.dp else size.spacing
                        ),
                        contentAlignment = Alignment.Center
                    ) {
                        Box(
                            GlanceModifier
                                .background(tileColor)
                                .cornerRadiusCompat(context, size.spacing.value, tileColor, size.size.value, size.size.value)
                        ) {
                            // Today's tile gets an extra bordered overlay, with a border width of
                            // 7.5% of the tile, e.g. 1.5dp for 20dp tiles.
                            if (posToday == activityPos) {
                                Box(
                                    GlanceModifier.roundedBorder(
                                        size.spacing.value,
                                        getPrimary(color, darkMode).getColor(context),
                                        size.size.value * 0.075f,
                                        size.size.value,
                                        size.size.value
                                    )
                                ) {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one history list per task and merges them; a null merge result gives an empty list,
     * so every past tile then takes the dim fallback colour.
     */
    private fun getHistories(data: DataService, now: ZonedDateTime, tasks: List<Task>, capacity: Int, startWeekday: DayOfWeek): List<TaskActivityHistory> {
        val histories = tasks.map { task -> task.getHistories(data, now, capacity, startWeekday) }
        val combinedHistory = ScheduleHistories.merge(histories)

        return combinedHistory?.histories ?: emptyList();
    }

    private fun getPos(rowIndex: Int, columnIndex: Int): Int {
        // Column-major and 1-based: row 0 of column 0 is 1, row 6 of column 1 is 14.
        return columnIndex * rows + (rowIndex + 1)
    }

    private fun getPosToday(now: ZonedDateTime, startWeekday: DayOfWeek, columns: Int): Int {
        val currentWeekday = now.dayOfWeek.value
        // With a Monday start on a Wednesday and ten columns, (3 - 1 + 7) % 7 + 1 = 3, so today is
        // 9 * 7 + 3 = 66, the same as getPos(2, 9).
        val weekDayOffset = (currentWeekday - startWeekday.value + 7) % rows + 1

        return (columns - 1) * rows + weekDayOffset;
    }

    private fun getTileColor(
        colorOnWhite: Color,
        color: Color,
        activityHistories: List<TaskActivityHistory>,
        activityPos: Int,
        posToday: Int,
        posHorizon: Int?,
        transparency: Float,
        darkMode: String?
    ): ColorProvider {
        // Maps widget transparency 0–1 onto 0.3–1, so tiles keep at least 30% opacity when the
        // background is fully transparent.
        val baseTransparency = 0.3f + transparency * 0.7f

        // Index into the history list, where 0 is today.
        val daysAgo = posToday - activityPos
        // A history entry is used only for tiles at or before today, inside the list and not past
        // the horizon; other past tiles get the dim fallback, and future tiles are fully
        // transparent.
        return if (activityHistories.size > daysAgo && activityPos <= posToday && (posHorizon == null || activityPos <= posHorizon)) {
            val activityHistory = activityHistories[daysAgo]

            if (activityHistory.value > 0) {
                // Activity value maps linearly onto 0.15–1 and is clamped; 0.5 gives 0.575, and
                // anything above 1 stays at 1.
                val activityTransparency = max(0f, min(1f, 0.15f + activityHistory.value.toFloat() * 0.85f))
                getTileForegroundColor(colorOnWhite, color, activityTransparency, baseTransparency, darkMode)
            } else if (activityHistory.periodValue >= 1) {
                getTileForegroundColor(colorOnWhite, color, 0.15f, baseTransparency, darkMode)
            } else if (activityHistory.active) {
                getTileActiveColor(baseTransparency * 1f, darkMode)
            } else {
                getTileActiveColor(baseTransparency * 0.25f, darkMode)
            }
        } else if (activityPos > posToday) {
            getTileActiveColor(0f, darkMode)
        } else {
            getTileActiveColor(baseTransparency * 0.25f, darkMode)
        }
    }

    /**
     * Starts with as many base-sized tiles as fit the width, then adds columns, shrinking the
     * tiles, until seven rows also fit the height.
     */
    private fun calcTileSize(baseItemSize: Dp, maxWidth: Dp, maxHeight: Dp): TileSize {
        // Tile size that fits the given number of columns into the width
        fun getSize(width: Dp, columns: Int): Dp {
            // Solves columns * s + (columns - 1) * ratio * s = width; 250dp over 10 columns gives
            // 250 / 12.025, about 20.8dp.
            return width / (columns + (columns - 1) * spacingRatio)
        }

        var spacing = baseItemSize * spacingRatio
        // Counts n tiles with n - 1 gaps within the width; for 250dp, 254.5 / 24.5 truncates to 10
        // columns.
        var columns = ((maxWidth + spacing) / (baseItemSize + spacing)).toInt()

        var maxColWidthSize = getSize(maxWidth, columns)

        // Seven tiles plus six gaps take 8.35 * size. While that exceeds the height, a column is
        // added to shrink the tiles. A height of zero or less keeps the columns that fit the width.
        while (maxHeight > 0.dp && maxColWidthSize * rows + maxColWidthSize * spacingRatio * (rows - 1) > maxHeight) {
            // For 250dp wide and 150dp high, 10 columns need about 173.6dp, 11 about 157.5dp and
            // 12 about 144.2dp, so the loop stops at 12.
            columns++
            maxColWidthSize = getSize(maxWidth, columns)
        }

        // Recomputed from the final tile size so gaps keep the same ratio.
        spacing = maxColWidthSize * spacingRatio

        return TileSize(maxColWidthSize, spacing, columns)
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Recomposes with the latest home_widget state each time content is provided.
        provideContent {
            val state = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, id, state)
        }
    }

    companion object {
        /**
         * Re-renders each given widget instance; an empty list does nothing.
         */
        fun sendUpdate(context: Context, glanceIds: List<GlanceId>) {
            if (glanceIds.isNotEmpty()) {
                glanceIds.forEach { id ->
                    GlaceAppWidgetUpdate.update(context, HeatmapWidget(), id)
                }
            }
        }

        suspend fun sendUpdateAll(context: Context) {
            val manager = GlanceAppWidgetManager(context)
            // Collects every placed instance of this widget class.
            val glanceIds = manager.getGlanceIds(HeatmapWidget::class.java)

            sendUpdate(context, glanceIds)
        }
    }
}

/**
 * Calls content with row then column index for limit columns of count cells each. Glance caps
 * children per Row, so columns are nested in groups of ten inside an outer row; 23 columns give
 * three groups: 0–9, 10–19 and 20–22.
 */
@Composable
fun GridStack(
    count: Int,
    limit: Int,
    modifier: GlanceModifier,
    content: @Composable (Int, Int) -> Unit
) {
    // Columns are grouped into rows of at most 10
    Row(modifier = modifier) {
        for (j in 0 until ceil(limit.toDouble() / 10).toInt()) {
            Row {
                // min stops the last group at limit instead of a full ten.
                for (i in j * 10 until min(limit, (j + 1) * 10)) {
                    Column {
                        for (k in 0 until count) {
                            content(k, i)
                        }
                    }
                }
            }
        }
    }
}
