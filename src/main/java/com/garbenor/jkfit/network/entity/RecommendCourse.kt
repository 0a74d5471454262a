package com.garbenor.jkfit.network.entity

/**
 * A course given with a package; only its type name is shown.
 */
data class RecommendCourse(val typeName: String = "")
