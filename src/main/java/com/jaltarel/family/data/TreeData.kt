/*
 * Bundles persons, marriages, branch names, the highest generation, an optional person id and a
 * role string into one value.
 */
package com.jaltarel.family.data

data class TreeData(
    val persons: List<MiniPerson>,
    val marriages: List<Marriage>,
    val branches: List<String>,
    val maxGeneration: Int,
    val myPersonId: Int?,
    val myRole: String,
)
