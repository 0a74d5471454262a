/*
 * Groups one student's course summary with record and session lists, with the counts stored as
 * strings rather than numbers.
 */
package com.garbenor.jkfit.network.entity

data class MyCourseDetail(val deductedNums: String, val deductionClassHours: String, val details: List<CourseRecord>, val remainingNums: String, val sessionNames: List<Session>, val stuId: Int, val stuImage: String, val stuName: String, val totalNums: String)
