/*
 * Adds no behaviour to AppCompatTextView; JvmOverloads supplies the constructors that layout
 * inflation calls.
 */
package com.galnenor.jizhi.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class JTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs)
