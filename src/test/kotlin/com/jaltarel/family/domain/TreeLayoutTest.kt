/*
 * Checks TreeLayout.layout against whole slots (card width plus horizontal gap) and rows (card
 * height plus vertical gap).
 */
package com.jaltarel.family.domain

import com.jaltarel.family.data.MiniPerson
import org.junit.Assert.assertEquals
import org.junit.Test

class TreeLayoutTest {
    private fun p(id: Int, father: Int? = null, mother: Int? = null, generation: Int = 1) =
        MiniPerson(id, "", "", "M", null, null, null, father, mother, generation, emptyList(), null, "members")

    private val slot = TreeLayout.NODE_W + TreeLayout.H_GAP
    private val row = TreeLayout.NODE_H + TreeLayout.V_GAP

    @Test
    fun leavesTakeSuccessiveSlotsAndParentIsCentredOverOutermostChildren() {
        // The children are listed as 4, 2, 3 but take slots 0, 1, 2 in id order. Their father is
        // centred over the outermost children: (0 + 2·slot) / 2 = slot.
        val placed = TreeLayout.layout(listOf(p(1), p(4, father = 1), p(2, father = 1), p(3, father = 1))).positions
        assertEquals(0f to row, placed[2])
        assertEquals(slot to row, placed[3])
        assertEquals(2 * slot to row, placed[4])
        assertEquals(slot to 0f, placed[1])
    }

    @Test
    fun fatherWinsOverMotherAndUnreachedPersonsGoToTheRight() {
        // 5 and 6 are each other's parents: neither is a root, so neither is reached from one.
        val layout = TreeLayout.layout(listOf(p(1), p(2), p(3, father = 1, mother = 2), p(5, father = 6), p(6, mother = 5, generation = 3)))
        val placed = layout.positions
        assertEquals(0f to row, placed[3])
        assertEquals(0f to 0f, placed[1])
        assertEquals(slot to 0f, placed[2])
        assertEquals(2 * slot to 0f, placed[5])
        assertEquals(3 * slot to 2 * row, placed[6])
        assertEquals(4 * slot, layout.width)
    }
}
