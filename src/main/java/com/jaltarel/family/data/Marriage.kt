package com.jaltarel.family.data

/**
 * A marriage between two persons, held by their ids; marriageDate is null when unknown.
 */
data class Marriage(val id: Int, val husbandId: Int, val wifeId: Int, val marriageDate: String?)
