/*
 * Shows a home screen built from the UserInfo held by MainActivity: current weight, change since
 * last record, distance to target, BMI, target weight, a weight-trend line chart, calorie figures
 * and a horoscope grid. On first visibility it fills placeholders, styles the chart, wires the
 * clicks, fetches a notice and draws the user data. Edits to weight, target or constellation go
 * through HttpManager and post USER_INFO_CHANGED on success. Views are redrawn only when an
 * EmptyEvent with REFRESH_USER_INFO arrives. Every request treats "TOKEN_INVALID" by clearing
 * stored credentials, exiting the app and opening LoginActivity.
 */
package com.garbenor.jkfit.ui.home

import android.graphics.Color

import androidx.recyclerview.widget.GridLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.toTime

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.MainActivity
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.ChooseStarDialog
import com.garbenor.jkfit.dialog.ChooseWeightDialog
import com.garbenor.jkfit.dialog.NoticeDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.LuckInfo
import com.garbenor.jkfit.network.entity.LuckItem
import com.garbenor.jkfit.network.entity.Notice
import com.garbenor.jkfit.network.entity.UserInfo
import com.garbenor.jkfit.network.entity.WeightTrend
import com.garbenor.jkfit.ui.home.adapter.LuckAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.mine.UserInfoActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.extention.getArrowIcon
import com.garbenor.jkfit.utils.extention.getStarIcon
import com.garbenor.jkfit.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import java.util.Locale

class HomeFragment : BaseFragment() {
    /**
     * Copy of MainActivity.homeData taken by showUserInfo; it stays null until then, so click
     * handlers read it with safe calls and fall back to an empty unit or a null weight.
     */
    private var userInfo : UserInfo?=null
    /**
     * Fixed order of the eight grid tiles; getTodayLuck uses each label as the key passed to
     * LuckInfo.getValue, and the click handler matches the "更多" label, so renaming an entry
     * changes both the lookup and the click.
     */
    val luckName=arrayListOf("综合指数","爱情指数","幸运数字","健康指数","财运指数","速配星座","幸运色","更多")
    /**
     * Backs the adapter and is only mutated in place, followed by a notify call, so this list
     * instance must not be replaced.
     */
    val lucks= arrayListOf<LuckItem>()
    val adapter= LuckAdapter(lucks)
    /**
     * EventBus registration here pairs with unregister in onDestroy. lucks gets eight empty items
     * before the adapter is set, so the grid shows all tiles before any data arrives. initChart
     * runs before showUserInfo because showUserInfo may attach chart data.
     */
    override fun onFirstVisibleToUser() {
        EventBus.getDefault().register(this)
        tv_time.text=toTime(System.currentTimeMillis(),"yyyy年MM月dd日")
        // Placeholders until showUserInfo replaces them with real distances.
        tv_last.text=SpanBuilder("0.00").size(2,4,12).build()
        tv_to_target.text=SpanBuilder("0.00").size(2,4,12).build()
        // Four columns, so the eight tiles form two rows.
        rv_luck.layoutManager=GridLayoutManager(requireContext(),4)
        lucks.addAll(luckName.map { LuckItem(it,"") })
        rv_luck.adapter=adapter
        initChart()
        initClick()
        getNotice()
        showUserInfo()
    }
    /**
     * Several buttons delegate through callOnClick: tv_complete_3 acts as iv_add, tv_complete_4 as
     * tv_complete_1, and iv_edit as tv_complete_2. Changing a primary handler changes its
     * delegates too.
     */
    private fun initClick() {
        iv_add.clickDelay{
            val weight = userInfo?.weight
            val unit = userInfo?.unitName?:""
            // A missing or empty weight is passed as null. After showUserInfo has run, an empty
            // weight has already been replaced with "0.0", so the dialog receives "0.0" instead.
            // Type 2 is sent for the "记录体重" dialog.
            ChooseWeightDialog.show(childFragmentManager,"记录体重",unit,if(weight.isNullOrEmpty())null else weight,object : StringCallback{
                override fun onResult(rst: String) {
                    setWeight(2,rst)
                }
            })
        }
        tv_complete_1.clickDelay {
            startActivity<UserInfoActivity>("user" to userInfo)
        }
        tv_complete_2.clickDelay {
            // The current target is read back from the displayed text, not from userInfo, so it
            // carries the two-decimal formatting showUserInfo gave it. Type 1 is sent below for
            // this dialog.
            val weight = tv_target.text.toString()
            val unit = userInfo?.unitName?:""
            ChooseWeightDialog.show(childFragmentManager,"设置目标体重",unit,if(weight.isEmpty())null else weight,object : StringCallback{
                override fun onResult(rst: String) {
                    setWeight(1,rst)
                }
            })
        }
        tv_complete_3.clickDelay {
            iv_add.callOnClick()
        }
        tv_complete_4.clickDelay {
            tv_complete_1.callOnClick()
        }
        tv_change.clickDelay {
            ChooseStarDialog.show(childFragmentManager,userInfo?.constellation,object : StringCallback{
                override fun onResult(rst: String) {
                    changeConstellation(rst)
                }
            })
        }
        iv_edit.clickDelay {
            tv_complete_2.callOnClick()
        }
        // Only the "更多" tile reacts, and only once a constellation is known; all other tiles
        // ignore clicks.
        adapter.setOnItemClickListener { view, i ->
            if(luckName[i]=="更多"&&!userInfo?.constellation.isNullOrEmpty()){
                startActivity<StarActivity>("star" to userInfo?.constellation)
            }
        }
    }

    /**
     * Only the left axis is drawn and scaling is off. The x axis is pinned from 0 to 4 with a
     * granularity of 1, so labels fall on the integer indices that the formatter below maps into
     * weightRecord.
     */
    private fun initChart() {
        val labelColor=Color.parseColor("#333333")
        val xAxisLineColor=Color.parseColor("#999999")
        val gridLineColor=Color.parseColor("#66BABABA")
        chart.setLogEnabled(true)
        chart.description.isEnabled=false
        chart.axisRight.isEnabled=false
        chart.axisLeft.apply {
            axisLineColor=Color.WHITE
            axisLineWidth=1f
            textColor=labelColor
            textSize=10f
            chart.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            spaceBottom=5f
            chart.axisLeft.setDrawGridLines(true)
        }
        chart.xAxis.setDrawGridLines(true)
        chart.xAxis.apply {
            axisLineColor=xAxisLineColor
            axisLineWidth=1f
            textColor=labelColor
            textSize=10f
            position= XAxis.XAxisPosition.BOTTOM
            labelCount=5
            axisMinimum=0f
            axisMaximum=4f
            granularity=1f
        }
        chart.setScaleEnabled(false)
        chart.setNoDataText("暂无记录")
        chart.setNoDataTextColor(Color.parseColor("#999999"))
        chart.xAxis.gridColor=gridLineColor
        chart.axisLeft.gridColor=gridLineColor
        chart.xAxis.gridLineWidth=1f
        chart.axisLeft.gridLineWidth=1f
        // Each vertical grid line is a 15-unit dash followed by a 1000-unit gap, so only a short
        // stub of each line shows.
        chart.xAxis.enableGridDashedLine(15f,1000f,0f)
        // Labels are the record dates; the current date is shown as "today"
        chart.xAxis.valueFormatter=object : ValueFormatter(){
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                // Positions without a record, for example indices 3 and 4 when only three records
                // exist, get an empty label.
                if(index<0||index>weightRecord.lastIndex) return ""
                // time must be "month.day" with integer parts, or toInt throws. For example "3.7"
                // is padded to "03.07" and compared with today's "MM.dd". If it matches, the today
                // label is shown, otherwise "3.7". The year is never compared.
                val monthDay = weightRecord[index].time.split(".")
                val today=toTime(System.currentTimeMillis(),"MM.dd")
                val paddedDate = String.format("%02d.%02d", monthDay[0].toInt(), monthDay[1].toInt())
                if(paddedDate==today)return "今天"
                return String.format("%d.%d",monthDay[0].toInt(),monthDay[1].toInt())
            }
        }
        chart.legend.isEnabled=false
    }
    /**
     * The notice dialog opens only for non-empty content whose time differs from the stored
     * "MsgTime". The time is saved before showing, so the same notice is not shown again.
     * isShowToast returns false here, while every other request in this class returns true.
     */
    private fun getNotice() {
        HttpManager.getNotice()
            .defaultScheduler()
            .subscribe(object :ResultDataSubscriber<Notice>(this){
                override fun onSuccess(msg: String?, data: Notice?) {
                    dismissDialog()
                    data?.let { notice->
                        notice.content?.let {
                            if(it.isNotEmpty()&&notice.time!=SPUtils.instance().getString("MsgTime")){
                                SPUtils.instance().put("MsgTime",notice.time).apply()
                                NoticeDialog.show(childFragmentManager,notice.content)
                            }

                        }

                    }
                }
                override fun isShowToast(): Boolean {
                    return false
                }
                override fun onError(code: Int, msg: String) {
                    // Removes token and userId, calls exit on JkApplication, then starts
                    // LoginActivity. dismissDialog runs on both branches. The same handling is
                    // repeated in each request below.
                    if(msg=="TOKEN_INVALID"){
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as JkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * Reacts only to REFRESH_USER_INFO and ignores every other code. It is delivered only after
     * registration in onFirstVisibleToUser.
     */
    @Subscribe
    fun refreshInfo(e: EmptyEvent){
        if(e.code==Const.EventCode.REFRESH_USER_INFO){
           showUserInfo()
        }
    }
    /**
     * Rereads homeData each time; if it is null, every view keeps its previous content. Missing
     * weight and distance strings are overwritten with "0.0" on userInfo, so later reads never see
     * them empty.
     */
    private fun showUserInfo() {
        userInfo=(requireActivity() as MainActivity).homeData
        if(userInfo==null)return
        tv_name.text=userInfo!!.name
        iv_avatar.setImageURI(userInfo!!.headImg)
        iv_level.setImageResource(userInfo!!.levelRes)
        tv_record_time.text="记录时间："+userInfo!!.recordTime
        if(userInfo!!.weight.isNullOrEmpty()){
            userInfo!!.weight="0.0"
        }
        tv_unit.text=userInfo!!.unitName
        // The value is split at the decimal point. For example, "65.5" becomes "65.50", shown as
        // "65" and ".50". Locale.US writes "." as the separator whatever the device's locale.
        val format = String.format(Locale.US,"%.2f",userInfo!!.weight.toDouble())
        // Formatting with Locale.US and "%.2f" always yields a ".", so index is never -1.
        val index = format.indexOf(".")
        tv_weight.text=format.substring(0,index)
        tv_weight_1.text=format.substring(index)
        if(userInfo!!.distanceBefore.isNullOrEmpty()){
            userInfo!!.distanceBefore="0.0"
        }

        // The absolute value hides the sign; direction comes only from the arrow icon picked from
        // the raw string. For example "-1.234" is shown as "1.23" with the icon for "-1.234".
        val last = String.format(Locale.US,"%.2f",Math.abs(userInfo!!.distanceBefore.toDouble()))
        tv_last.setCompoundDrawablesRelativeWithIntrinsicBounds(userInfo!!.distanceBefore.getArrowIcon(), 0, 0, 0)

        tv_last.text=SpanBuilder(last).size(last.indexOf("."),last.length,12).build()

        if(userInfo!!.distanceTarget.isNullOrEmpty()){
            userInfo!!.distanceTarget="0.0"
        }

        val target = String.format(Locale.US,"%.2f",Math.abs(userInfo!!.distanceTarget.toDouble()))
        tv_to_target.setCompoundDrawablesRelativeWithIntrinsicBounds(userInfo!!.distanceTarget.getArrowIcon(), 0, 0, 0)
        tv_to_target.text=SpanBuilder(target).size(target.indexOf("."),target.length,12).build()
        // Each section only switches from its empty views to its value views; nothing in this
        // method switches it back if the field later becomes empty.
        if(!userInfo!!.BMI.isNullOrEmpty()) {
            tv_empty_1.gone()
            tv_complete_1.gone()
            tv_bmi.visible()
            tv_state.visible()
            tv_change_value.visible()
            val bmi = String.format(Locale.US,"%.1f",userInfo!!.BMI.toDouble())
            tv_bmi.text = SpanBuilder(bmi).size(bmi.indexOf("."), bmi.length, 16).build()
            tv_state.text = userInfo!!.BMIInfo

            if(userInfo!!.distanceBMI.isNullOrEmpty()){
                userInfo!!.distanceBMI="0.0"
            }
            // Unlike the other numbers, no Locale is passed here, so the decimal separator follows
            // the device locale.
            tv_change_value.text =String.format("%.1f",Math.abs(userInfo!!.distanceBMI.toDouble()))
            tv_change_value.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, userInfo!!.distanceBMI.getArrowIcon(), 0)
        }
        if(!userInfo!!.target.isNullOrEmpty()) {
            tv_empty_2.gone()
            tv_complete_2.gone()
            tv_target.visible()
            iv_edit.visible()
            val target = String.format(Locale.US,"%.2f",userInfo!!.target.toDouble())
            tv_target.text = SpanBuilder(target).size(target.indexOf("."), target.length, 16).build()
        }
        // The constellation feeds the title, the star icon and the luck request, with no empty
        // check before any of them.
        tv_star_name.text="${userInfo!!.constellation}：今日运势"
        tv_star_name.setCompoundDrawablesRelativeWithIntrinsicBounds(userInfo!!.constellation.getStarIcon(), 0, 0, 0)
        getTodayLuck(userInfo!!.constellation)

        // weightRecord is refilled before the chart is notified, so the axis formatter and the
        // plotted points read the same list. Each point has x equal to its list index and y equal
        // to the weight parsed as a float.
        if(!userInfo!!.weightTrend.isNullOrEmpty()){
            weightRecord.clear()
            weightRecord.addAll(userInfo!!.weightTrend)
            tv_empty_3.gone()
            tv_complete_3.gone()
            chart.visible()
            val valuse = arrayListOf<Entry>()
            userInfo!!.weightTrend.forEachIndexed { index, weightTrend ->
                valuse.add(Entry(index.toFloat(),weightTrend.weight.toFloat()))
            }
            // An existing data set is reused, keeping its styling, and only its values are
            // swapped. Otherwise a styled set is created once. A transparent value text colour
            // hides the number above each point.
            if(chart.data!=null&&chart.data.dataSetCount>0){
              val set=  chart.data.getDataSetByIndex(0) as LineDataSet
                set.values =valuse
                set.notifyDataSetChanged()
                chart.data.notifyDataChanged()
                chart.notifyDataSetChanged()
            }else{
                val set = LineDataSet(valuse,"")
                set.setDrawIcons(false)
                set.color=Color.parseColor("#19C979")
                set.setCircleColor(Color.parseColor("#19C979"))
                set.lineWidth=1f
                set.circleRadius=3f
                set.setDrawCircleHole(false)
                set.valueTextColor=Color.TRANSPARENT
                val dataSets= arrayListOf<ILineDataSet>()
                dataSets.add(set)
                val lineData=LineData(dataSets)
                chart.data=lineData
            }
            // Replays a 300 ms horizontal animation on every refresh that has trend data.
            chart.animateX(300)
        }
        if(!userInfo!!.index.isNullOrEmpty()){
            tv_empty_4.gone()
            tv_complete_4.gone()
            ll_health.visible()
            val basicRate = "${userInfo!!.index}大卡"
            // The bold and colour spans cover all but the last two characters, i.e. the number
            // without "大卡". For example, "1500大卡" has length 6, so characters 0 to 4 ("1500") are
            // styled.
            tv_base_rate.text = SpanBuilder(basicRate).bold(0,basicRate.length-2).color(requireContext(),0,basicRate.length-2,R.color.colorPrimary).build()
            val dailyCal = "${userInfo!!.calorie}大卡"
            tv_daily_calorie.text = SpanBuilder(dailyCal).bold(0,dailyCal.length-2).color(requireContext(),0,dailyCal.length-2,R.color.colorPrimary).build()
            tv_tizhi.text=userInfo!!.percentage
        }
        tv_tip.text=userInfo!!.tips
    }
    /**
     * Shared by showUserInfo, which fills it, and the x-axis formatter, which reads it. It is
     * initialised at construction, so it exists before any method here is called.
     */
    private val weightRecord= arrayListOf<WeightTrend>()
    /**
     * On success, lucks is rebuilt with one item per luckName entry. A label missing from the
     * response, or a null response, gives an empty value. On failure, the grid keeps its previous
     * items.
     */
    private fun getTodayLuck(name:String) {
        HttpManager.constellation(name,"today")
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<LuckInfo>(this){
                override fun onSuccess(msg: String?, data: LuckInfo?) {
                    dismissDialog()
                    lucks.clear()
                    lucks.addAll((0..7).map { LuckItem(luckName[it],data?.getValue(luckName[it])?:"") })
                    adapter.notifyDataSetChanged()
                }
                override fun isShowToast(): Boolean {
                    return true
                }
                override fun onError(code: Int, msg: String) {
                    if(msg=="TOKEN_INVALID"){
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as JkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * Callers pass 2 for the record-weight dialog and 1 for the target dialog. No view is updated
     * here; success only toasts and posts USER_INFO_CHANGED.
     */
    fun setWeight(type: Int,weight:String){
        HttpManager.setWeight(type,weight)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this){
                override fun onSuccess(msg: String?, data: Any?) {
                    dismissDialog()
                    myToast("设置成功")
                    EventBus.getDefault().post(EmptyEvent(Const.EventCode.USER_INFO_CHANGED))
                }
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    if(msg=="TOKEN_INVALID"){
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as JkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }
    /**
     * Like setWeight, success only toasts and posts USER_INFO_CHANGED; the horoscope grid is
     * reloaded only when showUserInfo runs again.
     */
    fun changeConstellation(name: String){
        HttpManager.changeConstellation(name)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this){
                override fun onSuccess(msg: String?, data: Any?) {
                    dismissDialog()
                    myToast("切换成功")
                    EventBus.getDefault().post(EmptyEvent(Const.EventCode.USER_INFO_CHANGED))
                }
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    if(msg=="TOKEN_INVALID"){
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as JkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }
    /**
     * Unregisters the subscriber registered in onFirstVisibleToUser.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * This layout provides every view referenced through the synthetic fragment_home import.
     */
    override fun contentViewId(): Int {
        return R.layout.fragment_home
    }
}
