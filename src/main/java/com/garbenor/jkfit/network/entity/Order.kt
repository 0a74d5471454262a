package com.garbenor.jkfit.network.entity

/**
 * A saved, not yet paid order; its id is what pay and success are called with.
 */
data class Order(val id: String = "")
