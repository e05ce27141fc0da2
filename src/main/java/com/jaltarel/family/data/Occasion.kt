/*
 * Immutable value pairing a dated occasion with a person's id and name.
 */
package com.jaltarel.family.data

data class Occasion(
    val kind: String,
    val label: String,
    val personId: Int,
    val personName: String,
    val date: String,
    val inDays: Int,
    val turning: Int?,
)
