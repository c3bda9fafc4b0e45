package cc.ralmelin.lutin.app

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBroadcastPendingResult

/** The launcher's and the system's part under Robolectric: places widgets, sends their updates, reads what they show. */
object WidgetHost {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val appData: SharedPreferences get() = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
    private val manager get() = AppWidgetManager.getInstance(context)
    private var lastId = 100

    /**
     * The device as the app finds it: every widget its manifest declares is installed, and
     * WorkManager is initialised (the start-up provider's job on a device).
     */
    fun start() {
        for (receiver in listOf(RoutineListWidgetReceiver::class, TodoListWidgetReceiver::class, DailyProgressWidgetReceiver::class, HeatmapWidgetReceiver::class)) {
            shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { provider = ComponentName(context, receiver.java) })
        }
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true)
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** A widget placed on the home screen, with the size options a launcher gives. */
    fun place(receiver: Class<out AppWidgetProvider>, options: Bundle = size(250, 180)): Int {
        val provider = ComponentName(context, receiver)
        // Ids stay unique across tests: Glance keeps widget state and sessions by id for the process.
        val id = ++lastId
        manager.bindAppWidgetIdIfAllowed(id, provider, options)
        return id
    }

    fun size(width: Int, height: Int) = Bundle().apply {
        putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width)
        putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width)
        putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height)
        putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height)
    }

    /** The APPWIDGET_UPDATE broadcast a launcher sends for a placed widget. */
    fun sendUpdate(receiver: Class<out AppWidgetProvider>, id: Int) = deliver(
        receiver,
        Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)),
    )

    /** A resize: the new options, then the broadcast the system sends to the widget's provider. */
    fun resize(receiver: Class<out AppWidgetProvider>, id: Int, options: Bundle) {
        manager.updateAppWidgetOptions(id, options)
        deliver(
            receiver,
            Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options),
        )
    }

    /**
     * As the system delivers a broadcast to one component: a new receiver, with a pending result for
     * goAsync. (Robolectric's sendBroadcast also hands an explicit APPWIDGET_UPDATE to every
     * receiver whose filter matches it.)
     */
    private fun deliver(receiver: Class<out BroadcastReceiver>, intent: Intent) {
        val pendingResult = ShadowBroadcastPendingResult::class.java
            .getDeclaredMethod("create", Int::class.java, String::class.java, Bundle::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(null, 0, null, null, false) as BroadcastReceiver.PendingResult
        receiver.getDeclaredConstructor().newInstance().apply {
            setPendingResult(pendingResult)
            onReceive(context, intent.setClass(context, receiver))
        }
    }

    /** Runs the main looper until the widget shows something that passes [done]; returns its view. */
    fun render(id: Int, done: (List<String>) -> Boolean = { it.isNotEmpty() }): View {
        // Glance starts its session on a background dispatcher, so this also gives real time.
        try {
            waitFor("widget $id") { view(id)?.let { done(texts(it)) } == true }
        } catch (e: AssertionError) {
            throw AssertionError("widget $id shows: " + view(id)?.let { texts(it) })
        }
        return view(id)!!
    }

    fun view(id: Int): View? = shadowOf(manager).getViewFor(id)

    /**
     * A tap on the view around [text], as a launcher handles it: the PendingIntent that the
     * widget's RemoteViews put on the clicked view is sent, with its fill-in intent.
     */
    fun tap(widget: View, text: String): Intent? {
        widget.measure(exactly(800), exactly(1200))
        widget.layout(0, 0, 800, 1200)
        var view: View? = find(widget) { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("no '$text' in ${texts(widget)}")
        while (view != null && !view.isClickable) view = view.parent as? View
        val listenerInfo = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(view)
        val listener = listenerInfo.javaClass.getDeclaredField("mOnClickListener").apply { isAccessible = true }.get(listenerInfo)
        // The listener holds the RemoteViews action, which holds the response.
        val action = listener.javaClass.declaredFields.map { it.isAccessible = true; it.get(listener) }
            .first { it?.javaClass?.simpleName == "SetOnClickResponse" }!!
        val response = action.javaClass.getDeclaredField("mResponse").apply { isAccessible = true }.get(action)
        fun field(name: String) = response.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(response)
        // In a list or grid the item gives a fill-in intent for the list's PendingIntent template.
        var template: View? = view
        while (template != null && template !is AdapterView<*>) template = template.parent as? View
        ((field("mPendingIntent") ?: template?.tag) as PendingIntent).send(context, 0, field("mFillIntent") as Intent?)
        // The system starts the activity the intent names; Glance's trampoline then runs the action.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(context as Application).nextStartedActivity ?: return null
            if (!started.component!!.className.startsWith("androidx.glance")) return started
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).create()
        }
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    private fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }

    /** Runs the main looper, with real time for background work, until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(600) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Texts in drawing order, the items of list and grid views included. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is AdapterView<*> -> (0 until (view.adapter?.count ?: 0)).flatMap { texts(view.adapter.getView(it, null, view)) }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
