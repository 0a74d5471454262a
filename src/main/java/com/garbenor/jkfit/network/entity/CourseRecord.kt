/*
 * Holds one purchase's amount, time and type, all as strings.
 */
package com.garbenor.jkfit.network.entity

data class CourseRecord(val purchaseAmount: String, val purchaseTime: String, val purchaseType: String)
