/*
 * Carries a course's details, videos and recommended courses as a Parcelable so Android can pass
 * it between components. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so adding, removing or reordering a field must change both together. The nullable
 * isBuy is written as a presence flag then its value, and each list as a count followed by its
 * elements.
 */
package com.garbenor.jkfit.network.entity

import android.os.Parcel
import android.os.Parcelable

data class CourseDetail(
    val courseName: String,
    val coverImg: String,
    val difficulty: Int,
    var isCollect: String,
    val id: String,
    val introduce: String,
    val isFree: Int,
    val isBuy: Int?,
    val minute: String,
    val pageNum: String,
    val pageSize: String,
    val price: String,
    val second: String,
    val time: String,
    val typeName: String,
    val videos: List<VideoBean>,
    val recommendCourse: List<Course>
) : Parcelable {
    /**
     * Each string read ends in !!, so a null string in the parcel throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.let { p ->
            val count = p.readInt()
            arrayListOf<VideoBean>().apply {
                repeat(count) {
                    // Reads exactly count elements using VideoBean's class loader; a null element
                    // makes the !! throw.
                    add(p.readParcelable<VideoBean>(VideoBean::class.java.classLoader)!!)
                }
            }
        },
        parcel.let { p ->
            val count = p.readInt()
            arrayListOf<Course>().apply {
                repeat(count) {
                    add(p.readParcelable<Course>(Course::class.java.classLoader)!!)
                }
            }
        },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseName)
        parcel.writeString(coverImg)
        parcel.writeInt(difficulty)
        parcel.writeString(isCollect)
        parcel.writeString(id)
        parcel.writeString(introduce)
        parcel.writeInt(isFree)
        // A null isBuy writes only 0; a value such as 5 writes 1 then 5, which matches the flag
        // check in the constructor.
        isBuy?.let { b ->
            parcel.writeInt(1)
            parcel.writeInt(b)
        } ?: let {
            parcel.writeInt(0)
        }

        parcel.writeString(minute)
        parcel.writeString(pageNum)
        parcel.writeString(pageSize)
        parcel.writeString(price)
        parcel.writeString(second)
        parcel.writeString(time)
        parcel.writeString(typeName)

        // The size prefix tells the constructor how many elements to read; two videos write 2,
        // then two parcelables.
        parcel.writeInt(videos.size)
        videos.forEach {
            parcel.writeParcelable(it, 0)
        }

        parcel.writeInt(recommendCourse.size)
        recommendCourse.forEach {
            parcel.writeParcelable(it, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<CourseDetail> {
        override fun createFromParcel(parcel: Parcel): CourseDetail {
            return CourseDetail(parcel)
        }

        override fun newArray(size: Int): Array<CourseDetail?> {
            return arrayOfNulls(size)
        }
    }
}
