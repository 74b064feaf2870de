/*
 * Runs the app end to end under Robolectric as one test on a fixed 360x640 dp screen. It starts
 * PoemService, launches MainActivity and waits for page 0's title. It then prints both pages' text
 * and saves a PNG of the whole window.
 */
package com.galnenor.jizhi

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import com.galnenor.jizhi.ui.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start: the stand-in, then the app (its Application, then MainActivity) under
 * Robolectric; prints what both pages show and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

  @Test
  fun start() {
    val service = Host.start()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    fun text(id: Int) = activity.findViewById<TextView>(id)?.text.toString()
    Host.waitFor { text(R.id.tvTitle).isNotEmpty() }
    // An extra 400 ms of looper time lets the animations started by the poem update move on before
    // the capture.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    println("page 0 (wave):\n${text(R.id.tvTitle)}\n${text(R.id.tvSubtitle)}\ncolour: ${text(R.id.tvColor)}")
    println("page 1 (detail):\n${text(R.id.tvAuthor)}\n${text(R.id.tvContent)}")
    val decor = activity.window.decorView
    // The bitmap takes the decor view's laid-out size, so the capture covers the whole window.
    val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    decor.draw(Canvas(bitmap))
    File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screen: target/screen.png")
    service.stop()
  }
}
