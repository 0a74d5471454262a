/*
 * An event that pairs an integer code with a text payload, compared by value.
 */
package com.garbenor.jkfit.utils.event

data class InfoEvent(val code: Int, val info: String)
