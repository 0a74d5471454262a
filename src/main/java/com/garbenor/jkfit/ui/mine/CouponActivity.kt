/*
 * Shows the user's coupons in four swipeable tabs, one CouponFragment per type. A tab's list is
 * refreshed each time that tab is selected.
 */
package com.garbenor.jkfit.ui.mine

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.garbenor.jkfit.R
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_coupon.*

/**
 * 我的优惠券
 */
class CouponActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_coupon
    }

    override fun initClick() {
    }

    private val frags = arrayListOf<Fragment>()
    override fun initView() {
        // The fragment order must match the titles passed to setViewPager, because both are read
        // by the same index.
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_ALL))
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_USED))
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_USEFUL))
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_EXPIRE))
        tab_top.setViewPager(
            view_pager,
            arrayOf("全部", "已使用", "未使用", "已过期"), this, frags
        )
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Calls refresh on the fragment just selected, so returning to a tab reloads its
            // coupons.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (frags[position] as CouponFragment).refresh()
            }
        })
        // With four pages, this keeps every fragment alive while swiping.
        view_pager.offscreenPageLimit = 4
    }
}
