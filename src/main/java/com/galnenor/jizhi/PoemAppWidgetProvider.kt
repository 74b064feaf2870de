/*
 * Builds one RemoteViews for every widget id it is given and applies it in a single
 * updateAppWidget call. The colours come from the "light" preference, which is read again on each
 * update, so a changed preference shows after the next update broadcast. The text comes from the
 * stored poem, and a tap opens MainActivity tagged as coming from the widget.
 */
package com.galnenor.jizhi

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import com.galnenor.jizhi.domain.IntentKey
import com.galnenor.jizhi.helper.SpHelper
import com.galnenor.jizhi.ui.MainActivity

/**
 * Shows the stored poem on each placed widget, light or dark by the "light" preference.
 */
class PoemAppWidgetProvider : AppWidgetProvider() {

  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    // The default is true, so the widget is light when no preference is stored.
    val light = SpHelper.instance.getBoolean(MainActivity.SP_LIGHT, true)
    val textColor = if (light) 0xFF333333.toInt() else Color.WHITE
    val open = Intent(context, MainActivity::class.java).putExtra(IntentKey.FROM, "widget")
    val views = RemoteViews(context.packageName, R.layout.widget_poem).apply {
      setInt(R.id.layWidget, "setBackgroundColor", if (light) 0xEEFFFFFF.toInt() else 0xCC000000.toInt())
      setTextColor(R.id.tvTitle, textColor)
      setTextColor(R.id.tvSubtitle, textColor)
      // With no stored poem the text views keep the layout's own text; only the colours and the
      // click are set.
      SpHelper.poem?.let {
        setTextViewText(R.id.tvTitle, it.contentDisplay())
        setTextViewText(R.id.tvSubtitle, "${it.origin.author}《${it.origin.title}》")
      }
      setOnClickPendingIntent(R.id.layWidget, PendingIntent.getActivity(
        context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      ))
    }
    appWidgetManager.updateAppWidget(appWidgetIds, views)
  }
}
