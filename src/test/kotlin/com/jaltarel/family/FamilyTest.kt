package com.jaltarel.family

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

private const val LONG_NAME = "عبد الرحمن بن عبد العزيز بن عبد الكريم بن عبد اللطيف بن عبد المحسن"

/** The tree, search, the person card and kinship, over one family sent through Api. */
class FamilyTest : AppTest() {
    override fun prepare() {
        admin()
        qayd("""{"person": {"first_name": "سالم", "gender": "M", "branch": "الشرق"},
            "father": {"first_name": "خالد", "gender": "M", "branch": "الشرق"},
            "ancestors": [{"first_name": "محمود", "gender": "M", "branch": "الشرق"}],
            "siblings": [{"first_name": "سارة", "gender": "F", "branch": "الغرب"}],
            "paternal_relatives": [{"first_name": "عمر", "gender": "M", "branch": "الشرق"}]}""")
    }

    /** Taps the canvas at a logical point of TreeLayout (the canvas starts at offset 20 px, scale 0.85). */
    private fun tapTree(x: Float, y: Float) {
        val top = rule.onNodeWithText("الكل").fetchSemanticsNode().boundsInRoot.bottom + 4 * rule.density.density
        rule.onRoot().performTouchInput { click(Offset(20 + 0.85f * x, top + 20 + 0.85f * y)) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun treeCardsOpenThePersonAndTheBranchFilterNarrowsThem() {
        qayd("""{"person": {"first_name": "$LONG_NAME", "gender": "M", "branch": "الشمال"}}""")
        signIn()
        waitFor("الغرب")
        // محمود, then خالد and عمر, then سالم and سارة: سالم is the first leaf of the third row.
        tapTree(75f, 2 * 154f + 32f)
        waitFor("سالم خالد محمود")
        back()
        waitFor("الغرب")
        click("الغرب")
        // Alone in its branch, سارة is the first card of the first row.
        tapTree(75f, 32f)
        waitFor("سارة خالد محمود")
        back()
        waitFor("الشمال")
        click("الشمال")
        // A name wider than its card is cut at the card's edges: nothing is drawn left of the card.
        val top = rule.onNodeWithText("الكل").fetchSemanticsNode().boundsInRoot.bottom + 4 * rule.density.density
        val bitmap = screen()
        val background = bitmap.getPixel(10, (top + 10).toInt())
        for (y in (top + 24).toInt()..(top + 44).toInt()) for (x in 0 until 18) assertEquals(background, bitmap.getPixel(x, y))
    }

    @Test
    fun searchChipOpensTheCardWhoseRelativesOpenTheirs() {
        signIn()
        waitFor("الغرب")
        // An answer that comes after the field was cleared brings no chips back (the server's lock
        // holds the answer until then).
        synchronized(server) {
            rule.onNodeWithText("ابحث عن فرد بالاسم (RTL)").performTextInput("سال")
            rule.onNodeWithText("سال").performTextClearance()
        }
        assertThrows(ComposeTimeoutException::class.java) {
            rule.waitUntil(2_000) { rule.onAllNodesWithText("سالم").fetchSemanticsNodes().isNotEmpty() }
        }
        rule.onNodeWithText("ابحث عن فرد بالاسم (RTL)").performTextInput("سال")
        waitFor("سالم")
        click("سالم")
        waitFor("عرض بطاقة سارة")
        rule.onNodeWithText("عرض بطاقة خالد").performScrollTo().performClick()
        waitFor("خالد محمود")
        rule.onNodeWithText("عرض بطاقة سالم").performScrollTo()
    }

    @Test
    fun kinshipOfTwoPickedPeople() {
        signIn()
        waitFor("كيف أصل؟")
        click("كيف أصل؟")
        type("الشخص الأول", "سال")
        waitFor("سالم  (الجيل 3)")
        click("سالم  (الجيل 3)")
        type("الشخص الثاني", "عمر")
        waitFor("عمر  (الجيل 2)")
        click("عمر  (الجيل 2)")
        click("احسب القرابة")
        waitFor("عمر هو/هي «عم» لـ سالم")
        waitFor("المسار: سالم ← خالد ← محمود ← عمر")
    }
}
