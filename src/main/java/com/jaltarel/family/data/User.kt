/*
 * Holds a user's id, name, email and role, with a branch and a person id that may be null.
 */
package com.jaltarel.family.data

data class User(
    val id: Int,
    val name: String,
    val email: String,
    val role: String,
    val branch: String?,
    val personId: Int?,
)
