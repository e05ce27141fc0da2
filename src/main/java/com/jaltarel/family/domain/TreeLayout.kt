package com.jaltarel.family.domain

import com.jaltarel.family.data.MiniPerson

/**
 * Lightweight tidy hierarchical layout.
 * Parents above children (top→bottom), subtrees laid out left→right,
 * children centered under their parent.
 */
object TreeLayout {
    const val NODE_W = 150f
    const val NODE_H = 64f
    const val H_GAP = 36f   // horizontal gap between sibling subtrees
    const val V_GAP = 90f   // vertical gap between generations

    /** Returns placements and the total bounds (width,height). */
    fun layout(persons: List<MiniPerson>): TreePlacement {
        if (persons.isEmpty()) return TreePlacement(emptyList(), 0f, 0f, emptyMap())

        val byId = persons.associateBy { it.id }
        // children: parentId -> [childIds] (use father else mother)
        val children = mutableMapOf<Int, MutableList<Int>>()
        for (p in persons) {
            val parent = when {
                // Father wins over mother, so each person hangs under one parent only and is
                // placed once.
                p.fatherId != null && byId.containsKey(p.fatherId) -> p.fatherId
                p.motherId != null && byId.containsKey(p.motherId) -> p.motherId
                else -> null
            }
            if (parent != null) children.getOrPut(parent) { mutableListOf() }.add(p.id)
        }
        // roots = no parent in set
        val roots = persons.filter {
            // Must match the parent test above, or a person could be both a root and a child.
            !(it.fatherId != null && byId.containsKey(it.fatherId) ||
                    it.motherId != null && byId.containsKey(it.motherId))
        }.sortedWith(compareBy({ it.generation }, { it.id }))

        val pos = mutableMapOf<Int, Pair<Float, Float>>()
        var nextX = 0f

        // post-order: place leaves first, parent centered over children span
        fun place(id: Int, gen: Int): Float {
            // Kids are ordered by id, so repeated layouts come out the same.
            val kids = children[id].orEmpty().sorted()
            val y = gen * (NODE_H + V_GAP)
            if (kids.isEmpty()) {
                val x = nextX
                // Each leaf takes the next 186-wide slot, so leaves land at 0, 186 and 372.
                nextX += NODE_W + H_GAP
                pos[id] = x to y
                return x
            } else {
                val childXs = kids.map { place(it, gen + 1) }
                // The parent is centered on its outermost children: kids at 0 and 372 put it at
                // 186.
                val x = (childXs.first() + childXs.last()) / 2f
                pos[id] = x to y
                return x
            }
        }

        // Every root starts at row 0, whatever its generation value.
        for (r in roots) place(r.id, 0)
        // persons not reached (cycles / orphan components) — put them to the right
        for (p in persons) {
            if (!pos.containsKey(p.id)) {
                val y = (p.generation - 1).coerceAtLeast(0) * (NODE_H + V_GAP)
                pos[p.id] = nextX to y
                nextX += NODE_W + H_GAP
            }
        }

        val maxY = pos.values.maxOfOrNull { it.second } ?: 0f
        val final = persons.mapNotNull { p -> pos[p.id]?.let { (x, y) -> PlacedNode(p, x, y) } }
        return TreePlacement(final, nextX, maxY + NODE_H, pos)
    }
}
