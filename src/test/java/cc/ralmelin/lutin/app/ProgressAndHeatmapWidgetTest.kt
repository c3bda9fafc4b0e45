/*
 * Renders the daily progress and heatmap widgets through WidgetHost, from app data written the way
 * the Flutter side stores it, and checks the visible texts and the coloured tiles. setUp adds a
 * weekly routine to the sample routines. It also records an amount of 3 for s2, which meets that
 * schedule's target of 3, so one of today's routines counts as done before the test does anything.
 */
package cc.ralmelin.lutin.app

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressAndHeatmapWidgetTest {
    /**
     * A week-unit routine whose period runs past today, so the progress widget leaves it out.
     */
    private val weekly = SampleData.routine("r3", "Clean the house", SampleData.schedule("s3", unit = "week"))

    @Before
    fun setUp() {
        WidgetHost.start()
        WidgetHost.appData.edit {
            // Drops the closing bracket of the JSON array so the weekly routine can be appended as
            // a third element.
            putString("routines", SampleData.routines.dropLast(1) + ",$weekly]")
            putString("tags", SampleData.TAGS)
            putString("routineScheduleActivities", """[{"scheduleId":"s2","type":"amount","date":"${SampleData.today}","time":null,"active":true,"amount":3}]""")
        }
    }

    @Test
    fun dailyProgressCountsRoutinesEndingToday() {
        val receiver = DailyProgressWidgetReceiver::class.java
        val id = WidgetHost.place(receiver)
        WidgetHost.sendUpdate(receiver, id)
        // The widget's date line uses this pattern in the default locale: short month, day and
        // short weekday.
        val date = LocalDate.now().format(DateTimeFormatter.ofPattern("MMM d (E)"))
        // The weekly routine's period does not end today, so it is not counted.
        assertEquals(listOf("Today's routines", date, "1", "/", "2"), WidgetHost.texts(WidgetHost.render(id)))

        // A done activity for s1 in the pending list completes the second of today's routines.
        WidgetHost.appData.edit {
            putString("newRoutineScheduleActivities", """[{"userId":"u1","scheduleId":"s1","type":"done","date":"${SampleData.today}",
                "time":"23:59:00","active":true,"amount":null,"periodFrom":"${SampleData.today}","periodTo":"${SampleData.today}","updatedAt":0}]""")
        }
        WidgetHost.sendUpdate(receiver, id)
        assertEquals(
            listOf("Today's routines", date, "All of today's routines are done!"),
            WidgetHost.texts(WidgetHost.render(id) { it.size == 3 }),
        )
    }

    /**
     * Collects every view with a plain colour background, depth first, so the tiles come out in
     * layout order.
     */
    private fun tiles(view: View): List<View> {
        val found = mutableListOf<View>()
        fun walk(v: View) {
            if (v.background is ColorDrawable) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return found.drop(1) // the first is the widget's own background
    }

    private fun color(tile: View) = (tile.background as ColorDrawable).color

    @Test
    fun heatmapColoursDaysFromHistoryAndRedrawsOnResize() {
        val yesterday = LocalDate.now().minusDays(1)
        WidgetHost.appData.edit {
            // History rows are newest first, the first at lastDate. Yesterday is [1,1,1] and the
            // two days before are [0,0,1], so yesterday's tile differs from the day before it, and
            // that one matches the day before it.
            putString("routineScheduleByTime.s2.timeline", """{"lastDate":"$yesterday","histories":[[1.0,1.0,1.0],[0.0,0.0,1.0],[0.0,0.0,1.0]]}""")
        }
        val receiver = HeatmapWidgetReceiver::class.java
        val id = WidgetHost.place(receiver, WidgetHost.size(250, 180))
        // Each heatmap widget keeps its choice of routine in its own preferences file, named after
        // its id.
        WidgetHost.context.getSharedPreferences("HeatmapWidget:$id", Context.MODE_PRIVATE).edit { putString("routine", "r2") }
        WidgetHost.sendUpdate(receiver, id)
        val view = WidgetHost.render(id)
        assertEquals(listOf("Read a book"), WidgetHost.texts(view))
        val tiles = tiles(view)
        // At 250 by 180, the grid fits 15 week columns of 7 days.
        assertEquals(7 * 15, tiles.size)
        // Tiles run column by column, a week a column, today in the last one.
        val today = tiles.indexOfFirst { it is ViewGroup && it.childCount > 0 }
        // today / 7 * 7 rounds the index down to the start of its column; 98 starts column 14, the
        // last of 15.
        assertEquals(14 * 7, today / 7 * 7)
        assertNotEquals(color(tiles[today - 1]), color(tiles[today - 2]))
        assertEquals(color(tiles[today - 2]), color(tiles[today - 3]))

        WidgetHost.resize(receiver, id, WidgetHost.size(400, 180))
        WidgetHost.waitFor("a grid of 25 weeks") { tiles(WidgetHost.view(id)!!).size == 7 * 25 }
        // One row high leaves no height for the grid: the columns that fit the width stay.
        WidgetHost.resize(receiver, id, WidgetHost.size(250, 70))
        WidgetHost.waitFor("a grid of 8 weeks") { tiles(WidgetHost.view(id)!!).size == 7 * 8 }
    }
}
