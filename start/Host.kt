package com.galnenor.jizhi

import android.content.pm.PackageManager
import android.os.Looper
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.PoemService

/**
 * Plays Android's part around the app, for the start and the tests: the poem-service stand-in,
 * and the manifest's ContentProviders, which Android creates at start.
 */
object Host {

  /**
   * Starts the stand-in and points the app at it.
   */
  fun start(): PoemService {
    val service = PoemService()
    System.setProperty("poem.service", service.url)
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
      .forEach { app.contentResolver.acquireContentProviderClient(it.authority)?.close() }
    return service
  }

  /**
   * Runs the main looper, 50 ms of its clock and of real time a try, until done() holds; false
   * when it never did.
   */
  fun waitFor(tries: Int = 200, done: () -> Boolean): Boolean {
    repeat(tries) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
      if (done()) return true
      Thread.sleep(50)
    }
    return false
  }
}
