package com.jaltarel.family.data

/**
 * One dated event of a person's life (birth, marriage, death, ...); date, place and notes may be
 * absent.
 */
data class LifeEvent(
    val id: Int,
    val kind: String,
    val title: String,
    val eventDate: String?,
    val place: String?,
    val notes: String?,
)
