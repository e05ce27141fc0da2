package com.jaltarel.family.domain

import com.jaltarel.family.data.MiniPerson

/** A node positioned on the canvas. */
data class PlacedNode(val person: MiniPerson, val x: Float, val y: Float)
