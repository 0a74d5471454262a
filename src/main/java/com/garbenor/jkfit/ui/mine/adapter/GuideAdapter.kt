/*
 * Binds each Guide to an item_guide row, showing its title as the question and its answer after
 * HtmlUtils.getTextFromHtml turns the HTML markup into displayable text.
 */
package com.garbenor.jkfit.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Guide
import com.garbenor.jkfit.utils.HtmlUtils

class GuideAdapter(list: ArrayList<Guide>) :
        HFRecyclerAdapter<Guide>(list, R.layout.item_guide) {
    override fun onBind(holder: ViewHolder, position: Int, data: Guide) {
        holder.setText(R.id.tv_question, data.title)
        holder.setText(R.id.tv_answer, HtmlUtils.getTextFromHtml(data.answer))
    }


}
