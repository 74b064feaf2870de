/*
 * Shows an about screen with the app name, a version line, a checkbox and several links. The
 * checkbox is bound to the "light" boolean preference, and each change also triggers a widget
 * refresh. Every link goes through openUrl, which shows a toast when no installed app can open the
 * address. The toolbar's up arrow closes the screen.
 */
package com.galnenor.jizhi.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import com.galnenor.jizhi.R
import com.galnenor.jizhi.helper.SpHelper
import com.galnenor.jizhi.helper.applyImmersion
import com.galnenor.jizhi.helper.notifyWidgetUpdate
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_about)
    applyImmersion()
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      title = "关于" + getString(R.string.app_name)
    }
    tvAppInfo.text = buildSpannedString {
      bold { append(getString(R.string.app_name)) }
      append("\n")
      append("v1.4(7)")
    }

    // Defaults to true when the "light" key has never been stored, so the box starts checked on
    // first launch.
    cbWidgetColor.isChecked = SpHelper.instance.getBoolean("light", true)
    cbWidgetColor.setOnCheckedChangeListener { buttonView, isChecked ->
      SpHelper.instance.edit().putBoolean("light", isChecked).apply()
      // Runs after the preference is written, so the new value is stored before the widget is told
      // to update.
      notifyWidgetUpdate()
    }

    layGithub.setOnClickListener {
      openUrl("https://code.example/dev-one")
    }
    layJellow.setOnClickListener {
      openUrl("jike://page.jk/user/00000000-0000-0000-0000-000000000000")
    }
    layUnicar9.setOnClickListener {
      openUrl("https://code.example/dev-two/jizhi")
    }
    layChangeLog.setOnClickListener {
      openUrl("https://notes.example/changelog")
    }
  }

  private fun openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // resolveActivity returns null when no installed app handles the URI's scheme. Starting the
    // intent anyway would throw ActivityNotFoundException, so a short toast is shown instead.
    if (intent.resolveActivity(packageManager) != null) {
      startActivity(intent)
    } else {
      Toast.makeText(this, "未安装相应软件，无法打开", Toast.LENGTH_SHORT).show()
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The up arrow finishes the activity, and the result still comes from super so other items
    // keep their default handling.
    if (item.itemId == android.R.id.home) finish()
    return super.onOptionsItemSelected(item)
  }

}
