package com.garbenor.jkfit.network.entity

/**
 * One row of the course filter: its label and its items. Built on the client.
 */
data class Filter(val name: String, val list: ArrayList<FilterItem>)
