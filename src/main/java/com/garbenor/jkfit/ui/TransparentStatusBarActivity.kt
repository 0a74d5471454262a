/*
 * Base screen with a transparent title bar, back arrow and dark status-bar icons over an immersive
 * status bar. onCreate fixes the order: the subclass's layout id is set first, the title bar is
 * styled, then initView and initClick run, so subclasses can use their views in both.
 */
package com.garbenor.jkfit.ui

import android.os.Bundle
import cn.sinata.xldutils.activity.TitleActivity
import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import org.jetbrains.anko.setBackgroundColorResource

abstract class TransparentStatusBarActivity : TitleActivity() {
    /**
     * The cast happens lazily on first use.
     */
    protected val app: JkApplication by lazy { application as JkApplication }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setContentView())
        titleBar.setTitleColor(R.color.textColor)
        titleBar.setBackgroundColorResource(R.color.transparent)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back,0,0,0)
        UltimateBar.with(this).statusDark(true).create().immersionBar()
        initView()
        initClick()
    }

    abstract fun setContentView(): Int

    abstract fun initView()

    abstract fun initClick()

    /**
     * Keeps the title bar transparent and puts bg_main behind the whole root layout.
     */
    fun useWhiteTitle() {
        titleBar.setBackgroundColorResource(R.color.transparent)
        rootLayout.setBackgroundResource(R.mipmap.bg_main)
    }
}
