/*
 * Holds one person's complete record as an immutable value: required id, name, gender and
 * visibility-level fields, nullable dates, places, contact details and ancestor names, one Boolean
 * flag per contact field, and nullable ids for a photo and both parents.
 */
package com.jaltarel.family.data

/**
 * As a data class, equals, hashCode and copy cover every constructor field, so two records with
 * identical values compare equal, and copy changes a field without mutating the original.
 */
data class PersonFull(
    val id: Int,
    val firstName: String,
    val fullName: String,
    val displayName: String,
    val gender: String,
    val birthDate: String?,
    val birthPlace: String?,
    val birthGovernorate: String?,
    val deathDate: String?,
    val deathPlace: String?,
    val residence: String?,
    val phone: String?,
    val whatsapp: String?,
    val email: String?,
    val address: String?,
    val religion: String?,
    val maritalStatus: String?,
    val occupation: String?,
    val bio: String?,
    val branch: String?,
    val fatherName: String?,
    val motherName: String?,
    val grandfatherName: String?,
    val greatGrandfatherName: String?,
    val motherFatherName: String?,
    val motherGrandfatherName: String?,
    val motherGreatGrandfatherName: String?,
    val phoneVisible: Boolean,
    val whatsappVisible: Boolean,
    val emailVisible: Boolean,
    val addressVisible: Boolean,
    val residenceVisible: Boolean,
    val visibilityLevel: String,
    val photoMediaId: Int?,
    val fatherId: Int?,
    val motherId: Int?
)
