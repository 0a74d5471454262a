/*
 * Hosts five horoscope pages, from today through this year, in a tabbed ViewPager, each a
 * StarFragment given its period type. The chosen sign lives in the public star field, which each
 * page reads when loading and overwrites when the user picks another sign.
 */
package com.garbenor.jkfit.ui.home

import androidx.fragment.app.Fragment
import com.garbenor.jkfit.R
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_star.*

class StarActivity : TransparentStatusBarActivity() {

    var star: String = ""

    override fun setContentView(): Int = R.layout.activity_star

    override fun initView() {
        // Falls back to an empty sign when the launching Intent has no "star" extra.
        star = intent.getStringExtra("star") ?: ""
        val list = ArrayList<Fragment>()
        list.add(StarFragment.newInstance(StarFragment.TYPE_TODAY))
        list.add(StarFragment.newInstance(StarFragment.TYPE_TOMORROW))
        list.add(StarFragment.newInstance(StarFragment.TYPE_WEEK))
        list.add(StarFragment.newInstance(StarFragment.TYPE_MONTH))
        list.add(StarFragment.newInstance(StarFragment.TYPE_YEAR))
        tab_bar.setViewPager(view_pager, arrayOf("今日运势", "明日运势", "本周运势", "本月运势", "今年运势"), this, list)
        view_pager.offscreenPageLimit = 5
    }

    override fun initClick() {
    }
}
