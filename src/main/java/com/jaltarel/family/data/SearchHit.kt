/*
 * Holds an id, a display name, a full name and a generation number as one immutable value.
 */
package com.jaltarel.family.data

data class SearchHit(val id: Int, val displayName: String, val fullName: String, val generation: Int)
