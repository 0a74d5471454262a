// Stand-in for cn.sinata.xldutils.utils.SpanBuilder: styles ranges [start, end) of a text.
package cn.sinata.xldutils.utils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class SpanBuilder(text: String) {
    private val builder = SpannableStringBuilder(text)

    /** Text size in dp. */
    fun size(start: Int, end: Int, size: Int) = span(AbsoluteSizeSpan(size, true), start, end)

    fun color(context: Context, start: Int, end: Int, @ColorRes color: Int) =
        span(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end)

    fun bold(start: Int, end: Int) = span(StyleSpan(Typeface.BOLD), start, end)

    /** The caller sets a LinkMovementMethod on its TextView itself. */
    fun clickSpan(start: Int, end: Int, span: ClickableSpan) = span(span, start, end)

    fun build(): CharSequence = builder

    private fun span(what: Any, start: Int, end: Int): SpanBuilder {
        builder.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
