/*
 * Immutable person summary that refers to parents, spouses and photo by integer id instead of
 * nested objects.
 */
package com.jaltarel.family.data

data class MiniPerson(
    val id: Int,
    val fullName: String,
    val displayName: String,
    val gender: String,
    val birthDate: String?,
    val deathDate: String?,
    val branch: String?,
    val fatherId: Int?,
    val motherId: Int?,
    val generation: Int,
    val spouseIds: List<Int>,
    val photoMediaId: Int?,
    val visibilityLevel: String,
)
