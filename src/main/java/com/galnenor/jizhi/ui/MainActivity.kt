/*
 * Shows a two-page pager: the wave page and a detail page. On launch it loads a fresh poem unless
 * it was opened from the widget while a poem is already stored; each fetched poem goes to every
 * page, and the pager then returns to the first page. The detail page calls back here to refetch,
 * or to save the wave page as an image. Saving draws that page into a screen-sized bitmap, writes
 * it to a file and opens a crop activity on it.
 */
package com.galnenor.jizhi.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ScreenUtils
import com.galnenor.jizhi.HttpClient
import com.galnenor.jizhi.R
import com.galnenor.jizhi.domain.Poem
import com.galnenor.jizhi.helper.SimpleFragmentAdapter
import com.galnenor.jizhi.helper.SpHelper
import com.galnenor.jizhi.helper.WallperHelper
import com.galnenor.jizhi.helper.WorkHelper
import com.galnenor.jizhi.helper.applyImmersion

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("MemberVisibilityCanBePrivate")
class MainActivity : AppCompatActivity() {

    private lateinit var adapter: SimpleFragmentAdapter
    /**
     * Kept as a field because createViewBitmap draws this fragment's view long after the adapter
     * is built.
     */
    private val waveFragment = WaveFragment()

    // 需要手动获取新数据
    var needFetch = true

    companion object {
        const val SP_POEM = "poem"
        const val SP_TS = "ts"
        const val SP_LIGHT = "light"
        const val SP_TOKEN = "token"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        applyImmersion()


        // 详情页
        val detail = DetailFragment()

        // Pages are added in order, so the wave page sits at index 0; refresh relies on this when
        // it scrolls back to item 0.
        adapter = SimpleFragmentAdapter(supportFragmentManager).apply {
            list.add(waveFragment)
            list.add(detail.apply {
                triggerRefresh = {
                    refresh()
                }

                triggerSave = {
                    lifecycleScope.launch {
                        // Any failure while saving the bitmap ends this coroutine quietly, and no
                        // crop screen is opened. The page is drawn on the main thread, the file
                        // written on IO.
                        val file = runCatching {
                            val bitmap = createViewBitmap()
                            withContext(Dispatchers.IO) { WallperHelper.saveBitmapInternal(bitmap) }
                        }.getOrNull() ?: return@launch
                        val uri = Uri.fromFile(file)
                        val info = resources.displayMetrics
                        // Aspect and output both equal the display size, so a 1080x2340 screen
                        // asks for a 1080:2340 crop returned at 1080x2340.
                        val intent = Intent("com.android.camera.CropImage")
                            .setDataAndType(uri, "image/*")
                            .putExtra("crop", "true")
                            .putExtra("aspectX", info.widthPixels)
                            .putExtra("aspectY", info.heightPixels)
                            .putExtra("outputX", info.widthPixels)
                            .putExtra("outputY", info.heightPixels)
                            .putExtra("return-data", true)
                        startActivityForResult(intent, 233)
                    }
                }
            })
        }

        vp.adapter = adapter

        // 检查是否需要更新
        update()

        WorkHelper.start()
    }

    private fun update() {
        // A missing intent, missing extras or any other "from" value gives false, so the poem is
        // fetched.
        val isFromWidget = intent?.extras?.get("from") == "widget"
        val hasPoem = SpHelper.poem != null

        // Only a widget launch with a stored poem skips the network.
        if (isFromWidget && hasPoem) {
            needFetch = false
        } else {
            refresh()
        }
    }

    private fun refresh() {
        lifecycleScope.launch {
            // A null poem leaves the current views unchanged. Closing the activity cancels the
            // fetch, so a closed activity's views are never updated.
            val poem = HttpClient.getPoem() ?: return@launch
            update(poem)
            if (vp.currentItem != 0) {
                vp.setCurrentItem(0, true)
            }
        }
    }

    internal fun update(poem: Poem) {
        // The cast assumes every page in the adapter extends BaseFragment; a page of another type
        // would throw here.
        adapter.list.forEach {
            (it as BaseFragment).updateView(poem)
        }
    }

    /**
     * The canvas is filled white before drawing, so transparent parts of the wave view come out
     * white; if that view is not created yet, the bitmap stays plain white. ARGB_8888 uses 4 bytes
     * per pixel, about 10 MB for 1080x2340.
     */
    internal fun createViewBitmap(): Bitmap {
        val w = ScreenUtils.getAppScreenWidth()
        val h = ScreenUtils.getAppScreenHeight()
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(b).apply {
            drawColor(Color.WHITE)
            waveFragment.view?.draw(this)
        }
        return b
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
