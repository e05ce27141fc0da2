/*
 * Before the app starts, بدر sends the admin two messages. The test waits until some node's state
 * description reports two unread.
 */
package com.jaltarel.family

import androidx.compose.ui.test.hasStateDescription
import com.jaltarel.family.data.Api
import org.junit.Test

class UnreadBadgeTest : AppTest() {
    override fun prepare() {
        val (adminToken, admin) = admin()
        Api.token = member("بدر", "badr@example.com").first
        api { Api.sendMessage(Api.createConversation(listOf(admin.id), null), "أهلا") }
        // The server replacement reuses the existing direct conversation, so both messages land in
        // one conversation.
        api { Api.sendMessage(Api.createConversation(listOf(admin.id), null), "كيف الحال؟") }
        Api.token = adminToken
    }

    @Test
    fun chatTabShowsTheUnreadCount() {
        signIn()
        rule.waitUntil(10_000) { rule.onAllNodes(hasStateDescription("2 غير مقروءة")).fetchSemanticsNodes().isNotEmpty() }
    }
}
