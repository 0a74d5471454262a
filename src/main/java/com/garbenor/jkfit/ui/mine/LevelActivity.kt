/*
 * Shows the user's check-in level, computed from the "count" extra (0 when missing). getLevel maps
 * the count to 1 through 7 using the same thresholds as levelCount. The level index picks the
 * name, the gap to the next threshold and the medals shown in the grid.
 */
package com.garbenor.jkfit.ui.mine

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.R
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.adapter.MedalAdapter

class LevelActivity : TransparentStatusBarActivity() {

    private val count by lazy { intent.getIntExtra("count", 0) }

    private val level = arrayListOf("新人", "青铜达人", "白银达人", "黄金达人", "钻石达人", "大师达人", "王者达人")
    /**
     * levelCount[i] is the lowest count for level i + 1, matching the ranges in getLevel.
     */
    private val levelCount = arrayListOf(0, 10, 30, 60, 90, 120, 240)

    private val gotList = arrayListOf<String>()
    private val adapter = MedalAdapter(gotList)

    override fun initClick() {

    }

    override fun initView() {
        // Count 35 gives level 3, so the text is "LV3." followed by level[2].
        val s = String.format("LV%d.%s", getLevel(), level[getLevel() - 1])
        val tvLevel: TextView = findViewById(R.id.tv_level)
        // The span runs from the dot to the end, so only the name is sized to 16.
        tvLevel.text = SpanBuilder(s).size(s.indexOf("."), s.length, 16).build()

        val tvCount: TextView = findViewById(R.id.tv_count)
        tvCount.text = "打卡次数：$count"
        if (getLevel() != 7) {
            findViewById<TextView>(R.id.tv_next).visible()
            val tvNext: TextView = findViewById(R.id.tv_next)
            // levelCount[getLevel()] is the next threshold: for count 35 this is 60 - 35 = 25
            // more, toward level[3].
            tvNext.text =
                String.format("再打卡%d次，可升级%s", levelCount[getLevel()] - count, level[getLevel()])
        }

        val rvMedal: RecyclerView = findViewById(R.id.rv_medal)
        rvMedal.layoutManager = GridLayoutManager(this, 4)
        rvMedal.adapter = adapter
        // The medal grid lists the names of every level from 1 up to the current one.
        gotList.addAll(level.take(getLevel()))
        adapter.notifyDataSetChanged()
    }

    override fun setContentView() = R.layout.activity_level

    private fun getLevel(): Int {
        // Counts of 240 and above reach the else branch, giving level 7.
        return when (count) {
            in 0..9 -> 1
            in 10..29 -> 2
            in 30..59 -> 3
            in 60..89 -> 4
            in 90..119 -> 5
            in 120..239 -> 6
            else -> 7
        }
    }
}
