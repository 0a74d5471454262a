package com.garbenor.jkfit.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.screenWidth
import com.garbenor.jkfit.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * 对话框基类：子类给出布局、位置，并在 initView 里绑定视图
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun setContentView(): Int

    /**
     * Runs once the view exists, so synthetic views and requireView() can be used inside.
     */
    abstract fun initView()

    abstract fun setGravity(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setContentView(), container, false)
    }

    /**
     * A bottom dialog fills the width; any other one takes 85% of the screen width.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val gravity = setGravity()
        val width = if (gravity == Gravity.BOTTOM) matchParent else (screenWidth() * 0.85).toInt()
        dialog?.window?.setLayout(width, wrapContent)
        dialog?.window?.setGravity(gravity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
