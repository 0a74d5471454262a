/*
 * Shows filter groups, each a title above a horizontal nested list of options drawn by
 * FilterItemAdapter. Tapping an option flips its checked flag in the shared Filter data and
 * redraws that chip. It then posts an EmptyEvent on EventBus so a listener can reload the course
 * list. The event code depends on isMine.
 */
package com.garbenor.jkfit.ui.course.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Filter
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import org.greenrobot.eventbus.EventBus

class FilterAdapter(filterList: ArrayList<Filter>, val isMine: Boolean = false) : HFRecyclerAdapter<Filter>(filterList, R.layout.item_course_filter) {
    override fun onBind(holder: ViewHolder, position: Int, data: Filter) {
        holder.setText(R.id.tv_name, data.name)
        holder.bind<RecyclerView>(R.id.rv_item).run {
            // A new layout manager and a new nested adapter are built on every bind, so a recycled
            // row always shows the current group's options.
            layoutManager = LinearLayoutManager(this@FilterAdapter.context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = FilterItemAdapter(data.list)
            adapter.isMine = isMine
            setAdapter(adapter)
            adapter.setOnItemClickListener { v, i ->
                //isMine 属于分类的我的课程筛选
                if (isMine && data.list[i].isUse == 0) {
                    // When isMine is true, options whose isUse is 0 only show a toast and return
                    // early, so neither the flag changes nor an event is posted.
                    this@FilterAdapter.context.myToast( "暂未购买当前类型课程")
                    return@setOnItemClickListener
                }
                data.list[i].checked = !data.list[i].checked
                adapter.notifyItemChanged(i)
                EventBus.getDefault().post(EmptyEvent(if (isMine) Const.EventCode.REFRESH_MY_COURSE else Const.EventCode.REFRESH_COURSE))
            }
        }
    }
}
