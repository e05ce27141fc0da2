package com.jaltarel.family

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.jaltarel.family.data.Api
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ChatTest : AppTest() {
    private lateinit var badr: String

    override fun prepare() {
        val (adminToken, _) = admin()
        badr = member("بدر", "badr@example.com").first
        member("كمال", "kamal@example.com")
        Api.token = adminToken
    }

    /** The "+" of the chat list and the send arrow of a thread: the last plain button on screen. */
    private fun lastButton() = rule.onAllNodes(hasClickAction() and !isSelectable() and !hasSetTextAction()).onLast()

    @Test
    fun directAndGroupConversationsCarryMessages() {
        signIn()
        waitFor("الشات")
        // A failed poll's message goes once a later poll succeeds.
        val mine = Api.token
        Api.token = "expired"
        click("الشات")
        waitFor("تعذّر تحميل المحادثات")
        Api.token = mine
        rule.mainClock.advanceTimeBy(15_000)
        waitFor("لا توجد محادثات بعد", substring = true)
        lastButton().performClick()
        waitFor("بدر")
        click("بدر")
        click("إنشاء")
        waitFor("اكتب رسالة…")
        type("اكتب رسالة…", "السلام عليكم")
        lastButton().performClick()
        waitFor("اكتب رسالة…")
        waitFor("السلام عليكم")

        Api.token = badr
        assertEquals(1, api { Api.unreadCount() })
        assertEquals(listOf("السلام عليكم"), api { Api.messages(Api.conversations().single().id) }.map { it.body })
        Api.token = mine

        back()
        waitFor("أحمد: السلام عليكم")
        lastButton().performClick()
        waitFor("كمال")
        // Under Robolectric a wrap-content dialog window keeps resizing once it holds a text field;
        // a device gives it the platform's dialog width.
        rule.runOnUiThread { ShadowDialog.getLatestDialog().window!!.setLayout(MATCH_PARENT, WRAP_CONTENT) }
        rule.onAllNodesWithText("بدر").onLast().performClick()  // the dialog's row, not the conversation
        click("كمال")
        type("اسم المجموعة", "أبناء العم")
        click("إنشاء")
        waitFor("اكتب رسالة…")
        back()
        waitFor("مجموعة")
        waitFor("أبناء العم")
    }
}
