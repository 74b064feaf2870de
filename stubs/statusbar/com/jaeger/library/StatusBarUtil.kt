package com.jaeger.library

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Stand-in for the StatusBarUtil library, which Maven Central doesn't serve: only the two calls
 * that the older AboutActivity makes, done with the platform's window flags.
 */
object StatusBarUtil {

  fun setTranslucent(activity: Activity, statusBarAlpha: Int) {
    activity.window.statusBarColor = Color.argb(statusBarAlpha, 0, 0, 0)
    activity.window.decorView.systemUiVisibility =
      View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
  }

  fun setLightMode(activity: Activity) {
    val decor = activity.window.decorView
    decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
  }
}
