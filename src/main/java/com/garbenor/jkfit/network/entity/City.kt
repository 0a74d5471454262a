package com.garbenor.jkfit.network.entity

/**
 * A province or a city; the id of a province is also sent as its code.
 */
data class City(val id: String = "", val name: String = "")
