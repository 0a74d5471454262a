/*
 * Holds a student's profile fields, all optional and mutable, and lets Android pass them between
 * components through a Parcel. writeToParcel flattens the fields in constructor order, and
 * CREATOR.createFromParcel reads them back in that same order. Both methods must therefore change
 * together whenever a field is added, removed or moved. Strings are written directly, while each
 * nullable Int or Double is preceded by a 1 or 0 presence flag.
 */
package com.garbenor.jkfit.network.entity

import android.os.Parcel
import android.os.Parcelable

data class Student(
        var birthday:String?=null,
        var avatar:String?=null,
        var isNot:Int ?=null,
        var gender:Int?=null,
        var stuAge:Int?=null,
        var isPre:Int?=null,
        var isStudent:Int?=null,
        var stuHeight:Double?=null,
        var height:String?=null,
        var weight:String?=null,
        var stuId:String?=null,
        var stuName:String?=null,
        var stuHeadImg:String?=null,
        var stuWeight:Double?=null,
        var id:String?=null,
        var name:String?=null,
        var phone:String?=null,
        var idcard:String?=null,
        var idCard:String?=null,
        var stuPhone:String?=null,
        var age:Int?=null,
        var sex:Int?=null
): Parcelable {
    /**
     * Writes fields strictly in constructor order; the reader sees no field names, so any mismatch
     * shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(birthday)
        parcel.writeString(avatar)
        // Nullable numbers use a flag and then the value: a null isNot writes only 0, while isNot
        // = 5 writes 1 then 5, so the reader knows whether to consume a second int.
        if (isNot != null) {
            parcel.writeInt(1)
            parcel.writeInt(isNot!!)
        }
        else{
            parcel.writeInt(0)
        }
        if (gender != null) {
            parcel.writeInt(1)
            parcel.writeInt(gender!!)
        }
        else{
            parcel.writeInt(0)
        }
        if (stuAge != null) {
            parcel.writeInt(1)
            parcel.writeInt(stuAge!!)
        }
        else{
            parcel.writeInt(0)
        }


        if (isPre != null) {
            parcel.writeInt(1)
            parcel.writeInt(isPre!!)
        }
        else{
            parcel.writeInt(0)
        }

        if (isStudent != null) {
            parcel.writeInt(1)
            parcel.writeInt(isStudent!!)
        }
        else{
            parcel.writeInt(0)
        }


        // Same flag scheme, but the value is a double, so the reader must use readDouble here to
        // stay aligned.
        if (stuHeight != null) {
            parcel.writeInt(1)
            parcel.writeDouble(stuHeight!!)
        }
        else{
            parcel.writeInt(0)
        }
        // Strings go through writeString, which encodes null itself, so no flag is needed.
        parcel.writeString(height)
        parcel.writeString(weight)
        parcel.writeString(stuId)
        parcel.writeString(stuName)
        parcel.writeString(stuHeadImg)
        if (stuWeight != null) {
            parcel.writeInt(1)
            parcel.writeDouble(stuWeight!!)

        }
        else{
            parcel.writeInt(0)
        }
        // Both idcard and idCard are written, each in its own slot, matching the two separate
        // constructor parameters.
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(idcard)
        parcel.writeString(idCard)
        parcel.writeString(stuPhone)

        if (age != null) {
            parcel.writeInt(1)
            parcel.writeInt(age!!)
        }
        else{
            parcel.writeInt(0)
        }

        // sex is the last value written; the reader's final argument consumes it.
        if (sex != null) {
            parcel.writeInt(1)
            parcel.writeInt(sex!!)
        }
        else{
            parcel.writeInt(0)
        }

    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Student> {
        /**
         * Arguments are positional and mirror writeToParcel: each conditional reads the flag first
         * and reads the value only when the flag is nonzero. Left-to-right evaluation keeps the
         * reads in written order.
         */
        override fun createFromParcel(parcel: Parcel): Student {
            return Student(
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt()!=0)parcel.readInt()else null,
                if(parcel.readInt()!=0)parcel.readInt()else null,
                if(parcel.readInt()!=0)parcel.readInt()else null,
                if(parcel.readInt()!=0)parcel.readInt()else null,
                if(parcel.readInt()!=0)parcel.readInt()else null,
                if(parcel.readInt()!=0)parcel.readDouble()else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt()!=0)parcel.readDouble()else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt()!=0)parcel.readInt()else null,
                if(parcel.readInt()!=0)parcel.readInt()else null

            )
        }

        /**
         * Returns an array of nulls of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<Student?> {
            return arrayOfNulls(size)
        }
    }

}
