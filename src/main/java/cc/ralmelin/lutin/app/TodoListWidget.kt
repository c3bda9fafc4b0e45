package cc.ralmelin.lutin.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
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
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextDecoration
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition
import kotlin.math.max

class TodoListWidget : GlanceAppWidget() {

    companion object {
        /**
         * Re-renders each given widget instance, and an empty list does nothing; the configure
         * activity calls this once its settings are submitted.
         */
        fun sendUpdate(context: Context, glanceIds: List<GlanceId>) {
            glanceIds.forEach {
                GlaceAppWidgetUpdate.update(context, TodoListWidget(), it)
            }
        }

        /**
         * Suspends because looking up the placed instance ids of this widget class is a suspending
         * call, then updates every id it returns.
         */
        suspend fun sendUpdateAll(context: Context) {
            sendUpdate(context, GlanceAppWidgetManager(context).getGlanceIds(TodoListWidget::class.java))
        }
    }

    /**
     * Backs currentState with the home_widget plugin's state, whose preferences are what
     * DataService reads below.
     */
    override val stateDefinition: GlanceStateDefinition<*>
        get() = HomeWidgetGlanceStateDefinition()

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceContent(context, id, currentState<HomeWidgetGlanceState>())
        }
    }

    @Composable
    private fun GlanceContent(context: Context, id: GlanceId, state: HomeWidgetGlanceState) {
        val dataService = DataService(state.preferences)
        // Each placed widget keeps its own settings, saved by its configure activity.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        // The file name comes from the same helper the configure activity writes with, so both
        // sides agree on which file belongs to this widget.
        val pref = context.getSharedPreferences(
            TodoListWidgetConfigureActivity.getWidgetPrefsId(appWidgetId),
            Context.MODE_PRIVATE
        )
        val splitColumn = pref.getBoolean("split_column", false)
        // Stored as a whole percentage: the default 100 gives 1.0, and a stored 120 scales the
        // 16-unit title to 19.2.
        val fontSizeMultiplier = pref.getInt("fontSizeMultiplier", 100) / 100f
        // Also a percentage turned into a 0..1 factor (default 1.0), passed to the background and
        // border colour helpers.
        val transparency = pref.getInt("transparency", 100) / 100f
        // The stored value "app" defers to the app-wide dark mode from DataService; any other
        // stored value is used as the theme as it stands.
        val colorMode = pref.getString("dark_mode", "app").let {
            if (it == "app") dataService.darkMode else it
        }
        val today = DateUtil.currentDate
        val columnCount = if (splitColumn) 2 else 1
        val isPremium = dataService.getIsPremium()
        val todos = dataService.getTodos(today).map {
            TodoListItem(it, dataService.timePattern, today, getPrimary(), isPremium)
        }

        val intent = Intent(context, MainActivity::class.java)
        // Same launch action as the premium dialog intent further down; this intent fires for taps
        // outside any row.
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
                    Text(
                        text = context.getString(R.string.todo_list_widget_title),
                        style = TextStyle(
                            color = getTextPrimary(colorMode),
                            fontSize = 16.fsp * fontSizeMultiplier,
                            fontWeight = FontWeight.Bold
                        ),
                        maxLines = 1
                    )
                    // Shows completed over total, e.g. 3/5 when three of five items are complete.
                    Text(
                        text = "${todos.count { it.complete }}/${todos.size}",
                        modifier = GlanceModifier.padding(start = 4.dp * fontSizeMultiplier),
                        style = TextStyle(
                            color = getTextLightGrey(colorMode),
                            fontSize = 16.fsp * fontSizeMultiplier,
                            fontWeight = FontWeight.Medium
                        ),
                        maxLines = 1
                    )
                }

                // With splitColumn on, items fill two columns row by row, left to right.
                LazyVerticalGrid(
                    gridCells = GridCells.Fixed(columnCount),
                    modifier = GlanceModifier.padding(top = 8.dp * fontSizeMultiplier)
                ) {
                    itemsIndexed(
                        items = todos,
                        itemId = { _, item -> item.todo.clientId.hashCode().toLong() }
                    ) { index, item ->
                        TodoListItemWidget(
                            context,
                            item,
                            index / columnCount >= max(0, todos.size - 1) / columnCount,
                            index % columnCount == 0,
                            index % columnCount == columnCount - 1,
                            fontSizeMultiplier,
                            transparency,
                            colorMode
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun TodoListItemWidget(
    context: Context,
    item: TodoListItem,
    hideBorder: Boolean,
    isFirst: Boolean,
    isLast: Boolean,
    scale: Float,
    transparency: Float,
    theme: String?,
) {
    // Thin divider line below the item
    @Composable
    fun border() = Box(
        GlanceModifier.height(1.dp).fillMaxWidth().background(
            if (hideBorder) ColorProvider(Color.Transparent) else getBorderGrey(transparency * .75f + .25f, theme)
        )
    ) {}

    // The caller's modifier supplies size, padding, weight and click. The stripe's corner radius
    // is half its width, and completed items drop both stripe colours to 20% alpha.
    @Composable
    fun box(modifier: GlanceModifier) = Row(
        modifier
    ) {
        // Coloured stripe in the item's colour
        Box(
            GlanceModifier.fillMaxHeight()
                .width(2.4.dp * scale)
                .cornerRadius(1.2.dp * scale)
                .background(
                    getColorProvider(
                        getOnWhite(item.color).copy(alpha = if (item.complete) .2f else 1f),
                        item.color.copy(alpha = if (item.complete) .2f else 1f),
                        theme,
                    )
                )
        ) {}
        // Takes the width left after the stripe. The title also takes the default weight inside
        // it, so the time text keeps its natural width at the end.
        Row(GlanceModifier.defaultWeight(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                item.title,
                modifier = GlanceModifier.padding(
                    start = 5.dp * scale,
                    top = 3.dp * scale,
                    bottom = 3.dp * scale,
                ).defaultWeight(),
                maxLines = 1,
                style = TextStyle(
                    fontSize = 13.fsp * scale,
                    textDecoration = if (item.complete) TextDecoration.LineThrough else TextDecoration.None,
                    color = if (item.complete) getTextLightGrey(theme) else getTextPrimary(theme),
                ),
            )
            Text(
                item.time ?: "",
                modifier = GlanceModifier.padding(start = 4.dp * scale),
                maxLines = 1,
                style = TextStyle(
                    fontSize = 12.fsp * scale,
                    color = if (item.complete) getTextLightGrey(theme) else getTextGrey(theme),
                ),
            )
        }
    }

    // Outer columns get a fixed 20dp edge that lines up with the header. Inner edges get 6dp
    // scaled, so two columns sit 12dp*scale apart.
    Column(
        GlanceModifier.fillMaxSize()
            .padding(
                start = if (isFirst) 20.dp else 6.dp * scale,
                end = if (isLast) 20.dp else 6.dp * scale,
            ).fillMaxWidth()
    ) {
        // Toggling is only offered when enabled, otherwise the premium dialog is opened
        val clickAction = if (item.enableToggle) {
            val params = buildList<ActionParameters.Pair<out Any>> {
                add(TodoItemClickAction.clientIdKey to item.todo.clientId)
                add(TodoItemClickAction.titleKey to item.title)
                if (!item.complete) add(TodoItemClickAction.doneAtKey to item.date.getDateString())
                item.todo.scheduledDate?.let { add(TodoItemClickAction.scheduledDateKey to it) }
                item.todo.scheduledTime?.let { add(TodoItemClickAction.scheduledTimeKey to it) }
                add(TodoItemClickAction.alarmEnabledKey to item.todo.alarmEnabled)
                add(TodoItemClickAction.sortOrderKey to item.todo.sortOrder)
                item.todo.remindBefore?.let { add(TodoItemClickAction.remindBeforeKey to it) }
                add(TodoItemClickAction.createdAtKey to item.todo.createdAt)
            }
            // Spreads the list into the vararg of actionParametersOf.
            actionRunCallback<TodoItemClickAction>(actionParametersOf(*params.toTypedArray()))
        } else actionStartActivity(
            Intent(context, MainActivity::class.java).apply {
                // Deep link into MainActivity for the premium dialog, carrying homeWidget=1 in its
                // query.
                data = Uri.parse("lutin://show_widget_toggle_premium_dialog?homeWidget=1")
                action = "es.antonborri.home_widget.action.LAUNCH"
            },
        )
        // Only the row area takes the click; the divider drawn below it is outside the click
        // target.
        box(
            GlanceModifier.fillMaxWidth()
                .padding(vertical = 5.dp * scale)
                .defaultWeight()
                .clickable(clickAction)
        )
        border()
    }
}
