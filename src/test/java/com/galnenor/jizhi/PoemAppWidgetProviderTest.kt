/*
 * Robolectric tests of PoemAppWidgetProvider through ShadowAppWidgetManager, where createWidget
 * places a widget and runs the provider's update and getViewFor returns the view last applied.
 * They cover the stored poem's text and click intent, and the switch from light to dark after
 * notifyWidgetUpdate. They also check that a WorkHelper tick fetches a poem and redraws the
 * widget.
 */
package com.galnenor.jizhi

import android.appwidget.AppWidgetManager
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.galnenor.jizhi.domain.IntentKey
import com.galnenor.jizhi.domain.Origin
import com.galnenor.jizhi.domain.Poem
import com.galnenor.jizhi.helper.GsonHelper
import com.galnenor.jizhi.helper.SpHelper
import com.galnenor.jizhi.helper.WorkHelper
import com.galnenor.jizhi.helper.notifyWidgetUpdate
import com.galnenor.jizhi.ui.MainActivity
import kotlinx.coroutines.channels.SendChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager

@RunWith(RobolectricTestRunner::class)
class PoemAppWidgetProviderTest {

  private val app = RuntimeEnvironment.getApplication()
  private val widgets: ShadowAppWidgetManager = shadowOf(AppWidgetManager.getInstance(app))

  private fun place() = widgets.createWidget(PoemAppWidgetProvider::class.java, R.layout.widget_poem)

  private fun text(id: Int, view: Int) = widgets.getViewFor(id).findViewById<TextView>(view)!!

  @Test
  fun `a placed widget shows the stored poem and opens the main screen from the widget`() {
    // Origin gets only an author and a title, the only fields the widget shows.
    val poem = Poem(content = "春眠不觉晓，处处闻啼鸟。", origin = Origin("孟浩然", title = "春晓"))
    SpHelper.instance.edit().putString("poem", GsonHelper.instance.toJson(poem)).apply()
    val id = place()
    // For this poem, contentDisplay puts a line break after the full-width comma.
    assertEquals("春眠不觉晓，\n处处闻啼鸟。", text(id, R.id.tvTitle).text.toString())
    assertEquals("孟浩然《春晓》", text(id, R.id.tvSubtitle).text.toString())

    // The click fires the PendingIntent, which starts MainActivity with FROM set to "widget".
    widgets.getViewFor(id).performClick()
    val started = shadowOf(app).nextStartedActivity
    assertEquals(MainActivity::class.java.name, started.component!!.className)
    assertEquals("widget", started.getStringExtra(IntentKey.FROM))
  }

  @Test
  fun `the widget is light until the light preference is off, then dark`() {
    val id = place()
    // With no stored preference the widget is light: a 0xEEFFFFFF background and 0xFF333333 text.
    assertEquals(0xEEFFFFFF.toInt(), (widgets.getViewFor(id).background as ColorDrawable).color)
    assertEquals(0xFF333333.toInt(), text(id, R.id.tvTitle).currentTextColor)

    SpHelper.instance.edit().putBoolean("light", false).apply()
    app.notifyWidgetUpdate()
    // One looper turn delivers the update broadcast to the provider.
    Host.waitFor(1) { true }
    assertEquals(0xCC000000.toInt(), (widgets.getViewFor(id).background as ColorDrawable).color)
    // In dark mode the text is white on a 0xCC000000 background.
    assertEquals(0xFFFFFFFF.toInt(), text(id, R.id.tvTitle).currentTextColor)
  }

  @Test
  fun `each hourly tick fetches a poem and redraws the widgets`() {
    val service = Host.start()
    val id = place()
    // Calls WorkHelper.start and then turns the looper once, so whatever start posts has run
    // before the tick is sent.
    WorkHelper.start()
    Host.waitFor(1) { true }
    // Stands in for the hour: one tick sent into WorkHelper's ticker channel.
    val ticker = WorkHelper::class.java.getDeclaredField("tickerChannel").apply { isAccessible = true }.get(null)
    @Suppress("UNCHECKED_CAST")
    assertTrue((ticker as SendChannel<Unit>).trySend(Unit).isSuccess)
    // The fetched poem reaches SpHelper and the widget's title.
    assertTrue(Host.waitFor { text(id, R.id.tvTitle).text.isNotEmpty() })
    assertEquals(SpHelper.poem!!.contentDisplay(), text(id, R.id.tvTitle).text.toString())
    service.stop()
  }
}
