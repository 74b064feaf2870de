/*
 * Builds the about screen. It gives the screen a transparent status bar with dark icons and a
 * toolbar with an up arrow. It shows the app name in bold above a fixed version label. A checkbox
 * is bound to the stored "light" preference, and three rows each open an external page. Toggling
 * the checkbox first saves the new flag and then calls notifyWidgetUpdate.
 */
package com.galnenor.jizhi

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.galnenor.jizhi.helper.SpHelper
import com.galnenor.jizhi.helper.notifyWidgetUpdate
import com.jaeger.library.StatusBarUtil

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // An alpha of 0 makes the status bar fully transparent; setLightMode then switches its
        // icons to the dark style for a light background.
        StatusBarUtil.setTranslucent(this, 0)
        StatusBarUtil.setLightMode(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "关于".plus(getString(R.string.app_name))
        }

        // The bold span covers only the app name, because EXCLUSIVE_EXCLUSIVE stops it from
        // spreading to the newline and version appended after it. The builder is then copied into
        // an immutable SpannedString.
        findViewById<TextView>(R.id.tvAppInfo).text = SpannableStringBuilder().apply {
            append(getString(R.string.app_name), StyleSpan(Typeface.BOLD), SPAN_EXCLUSIVE_EXCLUSIVE)
            append("\n")
            append("v1.0(3)")
        }.let { SpannedString(it) }

        findViewById<CheckBox>(R.id.cbWidgetColor).apply {
            // The default of true means a fresh install, with no stored value, shows the box as
            // checked.
            isChecked = SpHelper.instance.getBoolean("light", true)
        }.setOnCheckedChangeListener { _, isChecked ->
            SpHelper.instance.edit().putBoolean("light", isChecked).apply()
            notifyWidgetUpdate()
        }

        findViewById<LinearLayout>(R.id.layGithub).setOnClickListener { openUrl("https://github.example/sample-dev") }
        findViewById<LinearLayout>(R.id.layJellow).setOnClickListener { openUrl("jike://page.jk/user/00000000-0000-0000-0000-000000000000") }
        findViewById<LinearLayout>(R.id.layUnicar9).setOnClickListener { openUrl("https://github.example/sample-author/sample-app") }
    }

    private fun openUrl(url: String) {
        // ACTION_VIEW lets the system choose whichever installed app handles the URI's scheme,
        // whether a web address or a custom scheme.
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).also { startActivity(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow only finishes the activity; the result of the super call is still returned
        // for every item.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
