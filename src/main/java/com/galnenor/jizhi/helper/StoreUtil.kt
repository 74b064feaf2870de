/*
 * Returns the app-private cache and pictures folders, creating each first and replacing a plain
 * file in the way.
 */
package com.galnenor.jizhi.helper

import android.os.Environment
import com.galnenor.jizhi.Global
import java.io.File

object StoreUtil {

  fun getInternalCacheDir(): File = Global.context.cacheDir.ensure()

  fun getPictureStorageDir(): File = Global.context.filesDir.child(Environment.DIRECTORY_PICTURES).ensure()
}
