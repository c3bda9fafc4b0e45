package cc.ralmelin.lutin.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextDecoration
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

@Composable
fun EmptyText(modifier: GlanceModifier = GlanceModifier) {
    // Zero font size keeps this a blank, sizeless placeholder.
    Text(
        text = "",
        modifier = modifier,
        style = TextStyle(
            fontSize = getFsp(0),
        ),
    )
}

@Composable
fun RoutineListItemWidget(
    context: Context,
    item: RoutineListItem,
    showBorder: Boolean,
    includeLeftGap: Boolean,
    includeRightGap: Boolean,
    textScalePercentage: Float,
    backgroundScalePercentage: Float,
    theme: String,
) {
    // thin separator line below the item
    @Composable
    fun border() {
        Box(
            modifier = GlanceModifier.height(1.dp).fillMaxWidth().background(
                if (showBorder) {
                    ColorProvider(Color.White)
                } else {
                    // Grey strength follows the background scale: 0 gives 0.25 and 1 gives 1.0.
                    getBorderGrey(backgroundScalePercentage * 0.75f + 0.25f, theme)
                },
            ),
        ) {}
    }

    @Composable
    fun box(modifier: GlanceModifier) {
        val onWhite = getOnWhite(item.color)
        // The running amount badge appears only for multi-day periods with a target and a positive
        // current amount. This also requires a non-null period.
        val showCurrentAmount = item.hasTargetAmount && item.currentAmount > 0 && item.schedule.period!!.multiDay
        Row(modifier = modifier) {
            // The accent bar drops to 20% opacity once anything is completed.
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
                // Any completion greys the title, but only completedOn strikes it through.
                Text(
                    text = item.title,
                    maxLines = 1,
                    style = TextStyle(
                        color = if (item.completedAny) {
                            getTextLightGrey(theme)
                        } else {
                            getTextPrimary(theme)
                        },

                        fontSize = getFsp(13) * textScalePercentage,
                        textDecoration = if (item.completedOn) TextDecoration.LineThrough else TextDecoration.None,
                    ),
                    modifier = GlanceModifier.padding(
                        start = 5.dp * textScalePercentage,
                        top = 3.dp * textScalePercentage,
                        bottom = 3.dp * textScalePercentage,
                    ).defaultWeight(),
                )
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
                            fontSize = getFsp(9) * textScalePercentage,
                            fontWeight = FontWeight.Medium,
                        ),
                    )
                } else {
                    // to show the empty widget with white rounded corner
                    Spacer(modifier = GlanceModifier.width(0.dp))
                    EmptyText(GlanceModifier.background(Color.White))
                }
                Text(
                    text = if (item.showTime) {
                        ""
                    } else {
                        // The count is blank whenever the time is shown, so the time text stands
                        // alone.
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
                        fontSize = getFsp(12) * textScalePercentage,
                    ),
                )
                // When showTime is set, time must be non-null. The time replaces both the count
                // and the target.
                Text(
                    text = if (item.showTime) item.time!! else if (item.hasTargetAmount) {
                        "/${item.targetAmount}"
                    } else if (item.hasDays) {
                        "/${item.days}"
                    } else {
                        // The D-day countdown appears only while days remain. Zero or negative
                        // shows nothing.
                        if (item.remainingDay > 0) "D-${item.remainingDay}" else ""
                    },
                    maxLines = 1,
                    style = TextStyle(
                        color = if (item.completedAny) {
                            getTextLightGrey(theme)
                        } else {
                            getTextGrey(theme)
                        },
                        fontSize = getFsp(12) * textScalePercentage,
                    ),
                )
            }
        }
    }

    Column(
        modifier = GlanceModifier.fillMaxSize().padding(
            start = if (includeLeftGap) { 20.dp } else { 6.dp * textScalePercentage },
            end = if (includeRightGap) { 20.dp } else { 6.dp * textScalePercentage },
        ).fillMaxWidth(),
    ) {
        val boxModifier = GlanceModifier.fillMaxWidth()
            .padding(vertical = 5.dp * textScalePercentage)
            .defaultWeight()
        val clickAction: Action = if (item.enableToggle) {
            // Once completed, tapping opens the app only for target-amount routines. Otherwise it
            // opens the app only when a main entry exists. Every other case is handled by the
            // background callback without opening the app.
            if ((if (item.completedOn) item.hasTargetAmount else item.mainEntry != null)) {
                // launches the app through the home_widget launch action
                val intent = Intent(context, MainActivity::class.java)
                intent.data = item.completeTaskScheduleActivityURL
                // This is the home_widget launch action, so the app receives the data URI as a
                // widget launch.
                intent.action = "es.antonborri.home_widget.action.LAUNCH"
                actionStartActivity(intent)
            } else {
                val parameters = buildList<ActionParameters.Pair<out Any>> {
                    add(RoutineItemClickAction.userIdKey to (item.userId ?: ""))
                    add(RoutineItemClickAction.taskIdKey to item.schedule.schedule.task.id)
                    add(RoutineItemClickAction.scheduleIdKey to item.scheduleFragment.id)
                    // "done" is used only when the routine tracks neither a target amount nor
                    // days. Both of those send "amount".
                    add(RoutineItemClickAction.typeKey to if (!item.hasTargetAmount && !item.hasDays) "done" else "amount")
                    add(RoutineItemClickAction.titleKey to item.title)
                    add(RoutineItemClickAction.titleWithTargetAmountKey to item.schedule.schedule.titleWithTargetAmount)
                    add(RoutineItemClickAction.dateKey to getDateString(item.date))
                    // Optional keys are left out entirely when null, so the callback must cope
                    // with their absence.
                    item.schedule.time?.let {
                        add(RoutineItemClickAction.timeKey to getTimeString(it))
                    }
                    // Period must be non-null here and below, or building the click action throws.
                    add(RoutineItemClickAction.periodFromKey to getDateString(item.schedule.period!!.startAt))
                    add(RoutineItemClickAction.periodToKey to getDateString(item.schedule.period!!.endAt))
                    add(RoutineItemClickAction.periodLastDateKey to item.schedule.period!!.lastDate)
                    add(
                        RoutineItemClickAction.doneKey to if (item.completedOn || item.hasTargetAmount && item.amount < item.targetAmount - 1) {
                            false
                        } else {
                            true
                        },
                    )
                    add(RoutineItemClickAction.unDoneKey to item.completedOn)
                    // A missing target amount is sent as 0.
                    add(RoutineItemClickAction.targetAmountKey to (item.schedule.schedule.fragment.targetAmount ?: 0))
                    add(RoutineItemClickAction.notificationEnabledKey to item.schedule.schedule.fragment.notificationEnabled)
                    item.schedule.schedule.fragment.remindBefore?.let { remindBefore ->
                        add(RoutineItemClickAction.remindBeforeKey to remindBefore)
                    }
                    add(RoutineItemClickAction.createdAtKey to item.schedule.schedule.fragment.createdAt)
                }
                actionRunCallback<RoutineItemClickAction>(
                    actionParametersOf(*parameters.toTypedArray()),
                )
            }
        } else {
            val intent = Intent(context, MainActivity::class.java)
            // Toggling is disabled for this item, so the app is opened on the premium dialog
            // instead of recording anything.
            intent.data = Uri.parse("lutin://show_widget_toggle_premium_dialog?homeWidget=1")
            intent.action = "es.antonborri.home_widget.action.LAUNCH"
            actionStartActivity(intent)
        }
        // Only the item box takes the click. The separator below it does not.
        box(boxModifier.clickable(clickAction))
        border()
    }
}
