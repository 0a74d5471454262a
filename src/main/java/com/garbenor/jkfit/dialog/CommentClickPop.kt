/*
 * Shows a popup menu with two entries, each of which sends a fixed key to the callback and then
 * closes the popup. tv_comment sends "comment" and tv_report sends "report". The init block
 * inflates the layout and sets the size and touch behaviour. setCallback has to be called first,
 * or a tap only dismisses the popup.
 */
package com.garbenor.jkfit.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.layout_comment_menu.view.*
import org.jetbrains.anko.dip

class CommentClickPop(context: Context) : PopupWindow(context) {
    private var callback: StringCallback? = null

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_comment_menu, null)
        // The width is fixed at 90dp converted to pixels, while the height follows the content.
        width = context.dip(90)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置PopupWindow的背景
        setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        //设置PopupWindow是否能响应外部点击事件
        isOutsideTouchable = true
        //设置popUpWindow可以获取焦点
        isFocusable = true
        // The synthetic view accessors resolve against this inflated content view, which is why
        // the listeners are set inside apply.
        contentView?.apply {
            tv_comment.setOnClickListener {
                callback?.onResult("comment")
                dismiss()
            }
            tv_report.setOnClickListener {
                callback?.onResult("report")
                dismiss()
            }
        }
    }

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }
}
