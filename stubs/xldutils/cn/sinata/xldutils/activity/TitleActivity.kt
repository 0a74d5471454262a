// Stand-in for cn.sinata.xldutils.activity.TitleActivity: a BaseActivity whose layout sits under a
// TitleBar. The bar shows the activity's title (its label unless set) and goes back on its left.
package cn.sinata.xldutils.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.sinata.xldutils.widget.TitleBar

open class TitleActivity : BaseActivity() {

    val titleBar: TitleBar by lazy { TitleBar(this) }

    /** The screen's root: the title bar above the content. */
    val rootLayout: LinearLayout by lazy {
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            fitsSystemWindows = true
        }
    }

    private val content: FrameLayout by lazy { FrameLayout(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootLayout.addView(titleBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        rootLayout.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        super.setContentView(rootLayout)
        titleBar.setTitle(title)
    }

    /** Puts the layout under the title bar. */
    override fun setContentView(layoutResID: Int) {
        content.removeAllViews()
        layoutInflater.inflate(layoutResID, content, true)
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        titleBar.setTitle(title)
    }
}
