/*
 * Extension helpers for contexts, fragments, activities, files and pixel sizes. They broadcast
 * widget refreshes, read the status bar height, prepare directories, join paths, and set a
 * transparent system bar with dark icons.
 */
package com.galnenor.jizhi.helper

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.galnenor.jizhi.PoemAppWidgetProvider
import java.io.File

/**
 * 当数据改变是通知所有的 widget 更新内容；
 */
fun Context.notifyWidgetUpdate() {
  // Collects every widget id of PoemAppWidgetProvider so that one broadcast refreshes all of them.
  val ids = AppWidgetManager.getInstance(this).getAppWidgetIds(
    ComponentName(this, PoemAppWidgetProvider::class.java)
  )
  val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(
    AppWidgetManager.EXTRA_APPWIDGET_IDS, ids
  )
  sendBroadcast(update)
}

val Fragment.act
  get() = this.requireActivity()
val Fragment.ctx
  get() = this.requireContext()

val Int.toDp: Int
  get() {
    val scale = Resources.getSystem().displayMetrics.density
    // Divides pixels by density and truncates, so 100 px at density 3 gives 33.
    return (this / scale).toInt()
  }

fun Context.statusBarHeight(): Int {
  val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
  return resources.getDimensionPixelSize(resourceId)
}

fun File.mkdirsIfNeed() {
  // A plain file at this path is deleted first so that a directory can take its place.
  if (this.exists() && !this.isDirectory) this.deleteRecursively()
  if (!this.exists()) this.mkdirs()
}

fun File.child(fileName: String) = File(this, fileName)

fun File.child(vararg names: String): File {
  // Joins the absolute path and the names with the separator, so child("a", "b") on /x gives
  // /x/a/b.
  val files = arrayOf(this.absolutePath, *names)
  return File(files.joinToString(File.separator))
}

fun File.ensure(): File = this.apply { mkdirsIfNeed() }

fun Activity.applyImmersion() {
  val bar = ImmersionBar.with(act)
  bar.transparentBar()
  bar.statusBarDarkFont(true)
  bar.navigationBarDarkIcon(true)
  bar.init()
}

val Activity.act
  get() = this

val Context.ctx
  get() = this
