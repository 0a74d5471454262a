package com.garbenor.jkfit.network.entity

/**
 * One course name of a student's course record.
 */
data class Session(val sessionName: String = "")
