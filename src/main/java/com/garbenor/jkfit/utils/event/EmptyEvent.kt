/*
 * An event that carries only an integer code, compared by value.
 */
package com.garbenor.jkfit.utils.event

data class EmptyEvent(val code: Int)
