package com.jaltarel.family.data

/**
 * The relation of the second person to the first, its degree and the names along the path.
 */
data class KinshipResult(val term: String, val degree: Int, val path: List<String>)
