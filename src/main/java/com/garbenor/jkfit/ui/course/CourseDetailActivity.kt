/*
 * Shows one course, identified by the "id" intent extra, and wires its buttons to requests whose
 * replies are handled by separate subscribers that write back into this activity's views and
 * public fields. The start button sends riskInfo, RiskSubscriber then calls startVideo, and
 * StartVideoSubscriber opens PreLoadActivity; the star button sends collectCourse to
 * CollectSubscriber. Each adapter is built on a list held here, and GetDetailSubscriber refills
 * those same lists in place.
 */
package com.garbenor.jkfit.ui.course

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone

import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Course
import com.garbenor.jkfit.network.entity.CourseDetail
import com.garbenor.jkfit.network.entity.VideoBean
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.adapter.RecommendAdapter
import com.garbenor.jkfit.ui.course.adapter.VideoNameAdapter
import com.garbenor.jkfit.utils.extention.clickDelay

import kotlinx.android.synthetic.main.activity_course_deatil.*

import org.jetbrains.anko.startActivity

class CourseDetailActivity : TransparentStatusBarActivity() {
    private val id: String by lazy {
        // A missing extra yields an empty string, which is then passed to every request and to
        // JoinCourseActivity.
        intent.getStringExtra("id")?:""
    }

    /**
     * Set by GetDetailSubscriber, even to null; CollectSubscriber flips its isCollect after each
     * successful toggle.
     */
    var course: CourseDetail? = null

    override fun setContentView() = R.layout.activity_course_deatil

    val videoList = arrayListOf<VideoBean>()
    val videoAdapter = VideoNameAdapter(videoList)

    val courseList = arrayListOf<Course>()
    val courseAdapter = RecommendAdapter(courseList)

    override fun initClick() {
        iv_back.setOnClickListener {
            finish()
        }

        // Opens a new instance of this same screen for the tapped recommended course.
        courseAdapter.setOnItemClickListener { _, position ->
            startActivity<CourseDetailActivity>("id" to courseList[position].id)
        }

        tv_action.setOnClickListener {
            startActivity<JoinCourseActivity>("id" to id)
        }

        iv_collected.setOnClickListener {
            // Stays disabled until CollectSubscriber answers, so repeated taps cannot send
            // overlapping toggles.
            iv_collected.isEnabled = false
            HttpManager.collectCourse(id)
                    .defaultScheduler()
                    .subscribe(CollectSubscriber(this, true))

        }

        tv_start.clickDelay {
            HttpManager.riskInfo()
                    .defaultScheduler()
                    .subscribe(RiskSubscriber(this,true))
        }
    }

    fun startVideo(){
        showDialog()
        HttpManager.startTrain(id)
                .defaultScheduler()
                .subscribe(StartVideoSubscriber(this, true))
    }

    override fun initView() {
        UltimateBar.with(this).statusDark(false).create().immersionBar()

        titleBar.gone()



        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = videoAdapter
        rv_course.layoutManager = LinearLayoutManager(this)
        rv_course.adapter = courseAdapter

        // Called after both adapters are attached, so the reply's notifyDataSetChanged reaches
        // lists already on screen.
        getDetail()
    }

    private fun getDetail() {
        HttpManager.queryCourseInfo(id)
                .defaultScheduler()
                .subscribe(GetDetailSubscriber(this, true))
    }
}
