/*
 * Lists session names and shows one row in green, the one whose position equals checked, with
 * every other row in grey.
 */
package com.garbenor.jkfit.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Session
import org.jetbrains.anko.textColorResource

class CourseNameAdapter(names: ArrayList<Session>) : HFRecyclerAdapter<Session>(names, R.layout.item_course_name) {
    /**
     * Index of the green row. It starts at 0, so the first row is marked until a caller changes it
     * and rebinds.
     */
    var checked = 0
    override fun onBind(holder: ViewHolder, position: Int, data: Session) {
        holder.setText(R.id.tv_name, data.sessionName)
        holder.bind<TextView>(R.id.tv_name).textColorResource = if (position == checked) R.color.textColorGreen else R.color.textColor99
    }
}
