// Stand-in for Anko's view helpers: dimensions, layout constants and resource setters.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** dp to px. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

// The resource properties below can only be set.
var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource has no getter")
    set(value) = setTextColor(ContextCompat.getColor(context, value))

/**
 * These getters throw UnsupportedOperationException, where Anko's throw AnkoException.
 */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource has no getter")
    set(value) = setImageResource(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource has no getter")
    set(value) = setBackgroundResource(value)

var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("backgroundColorResource has no getter")
    set(value) = setBackgroundColor(ContextCompat.getColor(context, value))

@JvmName("setBackgroundColorRes")
fun View.setBackgroundColorResource(@ColorRes colorId: Int) = setBackgroundColor(ContextCompat.getColor(context, colorId))
