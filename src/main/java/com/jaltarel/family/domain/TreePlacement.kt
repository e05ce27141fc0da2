/*
 * TreeLayout.layout returns this: width is its final nextX, height is the lowest y plus NODE_H,
 * and positions are keyed by person id.
 */
package com.jaltarel.family.domain

data class TreePlacement(
    val nodes: List<PlacedNode>,
    val width: Float,
    val height: Float,
    val positions: Map<Int, Pair<Float, Float>>,
)
