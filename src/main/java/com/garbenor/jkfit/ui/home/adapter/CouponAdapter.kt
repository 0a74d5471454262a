/*
 * Renders coupons as rows with reduction amount, name, spending threshold and validity period, in
 * one of two modes chosen by checkAble. In selectable mode the background follows useful and a
 * radio icon marks the coupon whose id equals checked. Otherwise the check icon is hidden and
 * state drives a greyed look plus a stamp image.
 */
package com.garbenor.jkfit.ui.home.adapter

import android.widget.ImageView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Coupon

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource

class CouponAdapter(list: ArrayList<Coupon>, val checkAble: Boolean = true) :
    HFRecyclerAdapter<Coupon>
    (list, R.layout.item_coupon) {
    /**
     * Id of the selected coupon, compared with each coupon's id in selectable mode; it is not read
     * when checkAble is false.
     */
    var checked: String = ""
    override fun onBind(holder: ViewHolder, position: Int, data: Coupon) {
        val ivCheck = holder.bind(R.id.iv_check) as ImageView
        val clLeft = holder.bind(R.id.cl_left)
        val clRight = holder.bind(R.id.cl_right)
        val ivDis = holder.bind(R.id.iv_dis) as ImageView

        val reductionStr = String.format("¥%.2f", data.reduction.toDouble())
        // Size 17 applies to just the first character, the currency sign; a reduction of 5 gives
        // ¥5.00.
        holder.setText(R.id.tv_money, SpanBuilder(reductionStr).size(0, 1, 17).build())
        holder.setText(R.id.tv, data.name)
        val moneyStr = String.format("满%.2f可用", data.money.toDouble())
        holder.setText(R.id.tv_sum, moneyStr)
        holder.setText(R.id.tv_time, "有效期：${data.startTime}至${data.endTime}")

        if (checkAble) {
            if (!data.useful) {
                clLeft.backgroundResource = R.mipmap.cl_left_disable
                clRight.backgroundResource = R.mipmap.cl_right_disable
            } else {
                clLeft.backgroundResource = R.mipmap.coupon_left
                clRight.backgroundResource = R.mipmap.coupon_right
            }

            ivCheck.imageResource = if (data.id == checked) {
                R.mipmap.icon_selected
            } else {
                R.mipmap.icon_radiobutton_grey
            }
        } else {
            ivCheck.gone()
            // States 2 and 3 both grey the coupon out, with 2 showing the used stamp and 3 the
            // disable stamp. Any other state restores the normal backgrounds and hides the stamp.
            if (data.state == "2" || data.state == "3") {
                clLeft.backgroundResource = R.mipmap.cl_left_disable
                clRight.backgroundResource = R.mipmap.cl_right_disable
                ivDis.visible()
                ivDis.imageResource =
                    if (data.state == "2") R.mipmap.iv_used else R.mipmap.iv_disable
            } else {
                ivDis.gone()
                clLeft.backgroundResource = R.mipmap.coupon_left
                clRight.backgroundResource = R.mipmap.coupon_right
            }
        }

    }

}
