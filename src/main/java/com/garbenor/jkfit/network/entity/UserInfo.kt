/*
 * Holds one user's profile and weight data as parsed by Gson, and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, with clockIn as an
 * int and the trend list as a count followed by each WeightTrend. The Parcel constructor reads
 * them back in that same order, so the two must always be changed together. Two computed
 * properties turn clockIn into a rank icon and the unit code into a unit label.
 */
package com.garbenor.jkfit.network.entity

import android.os.Parcel
import android.os.Parcelable
import com.garbenor.jkfit.R
import com.google.gson.annotations.SerializedName

data class UserInfo(
    val age: String,
    val birthday: String,
    @SerializedName(value = "BMI", alternate = ["bMI"]) val BMI: String,
    @SerializedName(value = "BMIInfo", alternate = ["bMIInfo"]) val BMIInfo: String,
    val calorie: String,
    val clockIn: Int, // 打卡次数，决定段位
    val code: String,
    val constellation: String,
    var distanceBMI: String,
    var distanceBefore: String,
    var distanceTarget: String,
    val gender: String,
    val headImg: String,
    var height: String,
    val id: String,
    val index: String,
    var name: String,
    val nowDate: String,
    val percentage: String,
    val recordTime: String,
    val target: String,
    val tips: String,
    val unit: String, // 单位 1公斤 3磅 其他斤
    val phone: String, //手机号

    var waistline: String, //腰围
    var weight:String,//本次体重
    val weightTrend: List<WeightTrend>
) :Parcelable{
    /**
     * Each positional argument must line up with both the primary constructor's parameter order
     * and the write order in writeToParcel; one misplaced read shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        ArrayList<WeightTrend>().apply {
            // The element count written before the list tells the loop how many entries follow; an
            // empty list was written as 0, so no entries are read.
            val size = parcel.readInt()
            for (i in 0 until size) {
                // The non-null assertion throws if the parcel yields null for an entry.
                add(parcel.readParcelable<WeightTrend>(WeightTrend::class.java.classLoader)!!)
            }
        }
    ) {
    }

    /**根据打卡次数获取段位图标*/
    val levelRes: Int get() {
       // For example, clockIn 45 falls in 30..59 and gives the baiyin icon. A negative count or
       // any count of 240 or more falls through to the else branch.
       return when (clockIn) {
            in 0..9 -> R.mipmap.xinren
            in 10..29 -> R.mipmap.qingtong
            in 30..59 -> R.mipmap.baiyin
            in 60..89 -> R.mipmap.huangjin
            in 90..119 -> R.mipmap.zuanshi
            in 120..239 -> R.mipmap.dashi
            else -> R.mipmap.wangzhe
        }
    }

    /**获取单位*/
    val unitName: String get() {
        // Only the codes "1" and "3" have their own labels; every other value maps to 斤.
        return when(unit){
            "3"->"磅"
            "1"->"公斤"
            else->"斤"
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(age)
        parcel.writeString(birthday)
        parcel.writeString(BMI)
        parcel.writeString(BMIInfo)
        parcel.writeString(calorie)
        parcel.writeInt(clockIn)
        parcel.writeString(code)
        parcel.writeString(constellation)
        parcel.writeString(distanceBMI)
        parcel.writeString(distanceBefore)
        parcel.writeString(distanceTarget)
        parcel.writeString(gender)
        parcel.writeString(headImg)
        parcel.writeString(height)
        parcel.writeString(id)
        parcel.writeString(index)
        parcel.writeString(name)
        parcel.writeString(nowDate)
        parcel.writeString(percentage)
        parcel.writeString(recordTime)
        parcel.writeString(target)
        parcel.writeString(tips)
        parcel.writeString(unit)
        parcel.writeString(phone)
        parcel.writeString(waistline)
        parcel.writeString(weight)
        parcel.writeInt(weightTrend.size)
        weightTrend.forEach{
            // Flags are passed as 0, so each entry is written without extra write options.
            parcel.writeParcelable(it,0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for a static field named CREATOR when rebuilding a Parcelable, and naming the
     * companion object CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
