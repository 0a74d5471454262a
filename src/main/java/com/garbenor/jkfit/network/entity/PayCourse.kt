package com.garbenor.jkfit.network.entity

/**
 * courseNum is the number of lessons left on the course.
 */
data class PayCourse(val name: String = "", val courseNum: Int = 0)
