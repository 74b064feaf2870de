package com.galnenor.jizhi

import android.app.Application
import android.content.Context
import com.galnenor.jizhi.helper.SpHelper

/**
 * The app's Application: keeps the application context for helpers and opens the preferences.
 */
class Global : Application() {

  companion object {
    lateinit var context: Context
  }

  override fun onCreate() {
    super.onCreate()
    context = this
    SpHelper.init(this)
  }
}
