/*
 * Pairs an address string with a name string.
 */
package com.garbenor.jkfit.network.entity

data class DeviceBean(val address: String,val name:String)
