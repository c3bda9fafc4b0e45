package cc.ralmelin.lutin.app

import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoutineListWidgetTest {
    @Before
    fun setUp() {
        WidgetHost.startWorkManager()
        WidgetHost.appData.edit {
            putString("routines", SampleData.routines)
        }
    }

    @Test
    fun showsTodaysRoutines() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val id = WidgetHost.place(RoutineListWidgetReceiver::class.java)
        WidgetHost.sendUpdate(RoutineListWidgetReceiver::class.java, id)
        val texts = WidgetHost.texts(WidgetHost.render(id) { it.contains("Morning run") })
        println(texts)
    }
}
