/*
 * Robolectric tests of MainActivity against a local PoemService that is started before each test
 * and stopped after it. Replies arrive on other threads while the pages update on the main thread,
 * so Host.waitFor advances the main looper and real time together. Each test compares
 * SpHelper.poem with the text of both pages.
 */
package com.galnenor.jizhi

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galnenor.jizhi.domain.IntentKey
import com.galnenor.jizhi.domain.Origin
import com.galnenor.jizhi.domain.Poem
import com.galnenor.jizhi.domain.Token
import com.galnenor.jizhi.helper.GsonHelper
import com.galnenor.jizhi.helper.SpHelper
import com.galnenor.jizhi.helper.StoreUtil
import com.galnenor.jizhi.ui.MainActivity
import com.getbase.floatingactionbutton.FloatingActionsMenu
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.PoemService

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

  private lateinit var service: PoemService

  @Before
  fun setUp() {
    // Host.start also sets the poem.service property, so every activity in the test calls this
    // instance.
    service = Host.start()
  }

  @After
  fun tearDown() = service.stop()

  /**
   * A missing view reads as the string "null" instead of failing.
   */
  private fun MainActivity.text(id: Int) = findViewById<TextView>(id)?.text.toString()

  /** Starts the app and waits for the fetched poem on page 0. */
  private fun launch(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Page 0's title stays empty until both the token reply and the sentence reply have come back.
    assertTrue(Host.waitFor { activity.text(R.id.tvTitle).isNotEmpty() })
    return activity
  }

  private fun assertShown(activity: MainActivity, poem: Poem) {
    assertEquals(poem.contentDisplay(), activity.text(R.id.tvTitle))
    assertEquals("${poem.origin.author}《${poem.origin.title}》", activity.text(R.id.tvSubtitle))
    assertEquals(poem.origin.content.joinToString("\n"), activity.text(R.id.tvContent))
    assertEquals("${poem.origin.title}\n${poem.origin.author}", activity.text(R.id.tvAuthor))
  }

  @Test
  fun `a poem from the service shows on both pages`() {
    val activity = launch()
    val poem = SpHelper.poem!!
    // The poem must be one of the service's lines, matched by its id.
    assertTrue(File("stubs/poem-service/poems.jsonl").readText().contains("\"id\":\"${poem.id}\""))
    assertShown(activity, poem)
    assertEquals(2, service.requests.get()) // a token, then the sentence with it
  }

  @Test
  fun `opened from the widget shows the stored poem without a request`() {
    val stored = Poem(content = "白日依山尽，黄河入海流。", origin = Origin("王之涣", arrayListOf("白日依山尽，黄河入海流。"), "唐代", "登鹳雀楼"))
    // Writes the poem as JSON under the "poem" key before the activity starts.
    SpHelper.instance.edit().putString("poem", GsonHelper.instance.toJson(stored)).apply()
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(IntentKey.FROM, "widget")
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    // A condition that never holds just lets 20 tries pass, so a stray request would be counted.
    Host.waitFor(20) { false }
    // The widget extra makes the activity use the stored poem instead of fetching.
    assertFalse(activity.needFetch)
    assertShown(activity, stored)
    assertEquals(0, service.requests.get())
  }

  @Test
  fun `refresh collapses the menu, shows the next poem on both pages and returns to page 0`() {
    val activity = launch()
    val vp = activity.findViewById<ViewPager>(R.id.vp)!!
    // Moves to page 1 and opens the menu first, so the test can see refresh undo both.
    vp.currentItem = 1
    activity.findViewById<FloatingActionsMenu>(R.id.fabsMenus)!!.expand()
    activity.findViewById<View>(R.id.ivRefresh)!!.performClick()
    assertFalse(activity.findViewById<FloatingActionsMenu>(R.id.fabsMenus)!!.isExpanded)
    // Expects one request more than launch's two, with the pager back on page 0.
    assertTrue(Host.waitFor { service.requests.get() == 3 && vp.currentItem == 0 })
    assertShown(activity, SpHelper.poem!!)
  }

  @Test
  fun `refresh without the service keeps the shown poem`() {
    val activity = launch()
    val shown = SpHelper.poem!!
    // With the server stopped the refresh request fails, and the stored and shown poem must stay.
    service.stop()
    activity.findViewById<View>(R.id.ivRefresh)!!.performClick()
    Host.waitFor(20) { false }
    assertEquals(shown, SpHelper.poem)
    assertShown(activity, shown)
  }

  @Test
  fun `a poem that arrives after the app closed leaves its pages alone`() {
    val errors = CopyOnWriteArrayList<Throwable>()
    val handler = Thread.getDefaultUncaughtExceptionHandler()
    // Collects uncaught exceptions from any thread; a crash while delivering to the destroyed
    // activity would land here.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
    try {
      // Gets a valid token directly and stores it, so the app's only request is the sentence.
      val token = GsonHelper.instance.fromJson(URL("${service.url}/token").readText(), Token::class.java).data
      SpHelper.instance.edit().putString(MainActivity.SP_TOKEN, token).apply()
      // A bare socket with a backlog of one accepts the app's connection but answers only after
      // the activity is destroyed.
      ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { held ->
        held.soTimeout = 10_000
        System.setProperty("poem.service", "http://127.0.0.1:${held.localPort}")
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // The sentence request waits here until the app has closed, then goes on to the stand-in.
        held.accept().use {
          val request = it.getInputStream().bufferedReader()
          // Reads the request headers up to the blank line before answering.
          while (request.readLine().isNotEmpty()) continue
          // The 307 sends the held request on to PoemService's /sentence, so the reply reaches the
          // app after it has closed.
          it.getOutputStream().write("HTTP/1.1 307 Moved\r\nLocation: ${service.url}/sentence\r\nContent-Length: 0\r\n\r\n".toByteArray())
        }
      }
      // Two requests: the test's token and the redirected sentence.
      assertTrue(Host.waitFor { service.requests.get() == 2 })
      Host.waitFor(10) { false }
      // The late reply must cause no uncaught exception.
      assertEquals(listOf<Throwable>(), errors)
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(handler)
    }
  }

  @Test
  fun `save writes the wave page as a JPEG and opens the crop screen with it`() {
    val activity = launch()
    activity.findViewById<View>(R.id.ivSave)!!.performClick()
    assertTrue(Host.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
    val started = shadowOf(activity).nextStartedActivityForResult
    // Started by the detail page, so FragmentActivity keeps its request in the lower 16 bits.
    assertEquals(233, started.requestCode and 0xffff)
    assertEquals("com.android.camera.CropImage", started.intent.action)
    val file = File(started.intent.data!!.path!!)
    assertEquals(StoreUtil.getInternalCacheDir(), file.parentFile)
    val bytes = file.readBytes()
    val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    val page = activity.findViewById<View>(R.id.wave1)!!
    assertEquals(page.width, image.width)
    // The waves fill the page's lower quarter; the rest stays white.
    assertNotEquals(0xFFFFFFFF.toInt(), image.getPixel(image.width / 2, image.height - 5))
    assertTrue(file.name.endsWith(".jpeg"))
  }
}
