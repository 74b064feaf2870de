/*
 * Robolectric tests of AboutActivity. They cover its title and bold app info, a link that resolves
 * to a registered browser, a link that resolves to nothing, and the Up button. They also check
 * that the widget-colour checkbox writes the "light" preference and makes placed widgets redraw.
 */
package com.galnenor.jizhi

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.galnenor.jizhi.helper.SpHelper
import com.galnenor.jizhi.ui.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

  private fun launch() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

  @Test
  fun `about shows the app and its version, opens a link and closes on Up`() {
    val github = Intent(Intent.ACTION_VIEW, Uri.parse("https://code.example/dev-one"))
    // Registers a resolver for exactly this link so the click can start it; the next test
    // registers none.
    shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(github, ResolveInfo().apply {
      activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
    })
    val activity = launch()
    assertEquals("关于几枝", activity.supportActionBar!!.title)
    val info = activity.findViewById<TextView>(R.id.tvAppInfo)!!.text as Spanned
    assertEquals("几枝\nv1.4(7)", info.toString())
    // Exactly one StyleSpan overlaps the app name's two characters, and it is bold.
    assertEquals(Typeface.BOLD, info.getSpans(0, 2, StyleSpan::class.java).single().style)

    activity.findViewById<View>(R.id.layGithub)!!.performClick()
    val started = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, started.action)
    assertEquals("https://code.example/dev-one", started.dataString)

    // Up arrives as the android.R.id.home menu item.
    shadowOf(activity).clickMenuItem(android.R.id.home)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun `a link that no installed app can open shows a toast`() {
    val activity = launch()
    activity.findViewById<View>(R.id.layJellow)!!.performClick()
    // Nothing is started, and the activity falls back to a toast.
    assertNull(shadowOf(activity).nextStartedActivity)
    assertEquals("未安装相应软件，无法打开", ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun `the checkbox stores the light preference and redraws placed widgets`() {
    val widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
    val id = widgets.createWidget(PoemAppWidgetProvider::class.java, R.layout.widget_poem)
    // Reads the background from the widget's current view, so each call sees the latest update.
    fun color() = (widgets.getViewFor(id).background as ColorDrawable).color
    val before = color()
    val box = launch().findViewById<CheckBox>(R.id.cbWidgetColor)!!
    // The box starts checked, like the light default; one click turns light off.
    assertTrue(box.isChecked)
    box.performClick()
    // Runs the main looper so the update broadcast reaches the provider before the colour is read
    // again.
    shadowOf(Looper.getMainLooper()).idle()
    assertFalse(SpHelper.instance.getBoolean("light", true))
    assertNotEquals(before, color())
  }
}
