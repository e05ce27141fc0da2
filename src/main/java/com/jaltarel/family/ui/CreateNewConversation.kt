/*
 * Creates a conversation for the selected user ids, then passes its id and a display title to
 * onCreated.
 */
package com.jaltarel.family.ui

import androidx.compose.runtime.MutableState
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.ChatUser

private suspend fun createNewConversation(
    selected: MutableState<Set<Int>>,
    groupTitle: MutableState<String>,
    onCreated: (Int, String) -> Unit,
    users: MutableState<List<ChatUser>>,
    busy: MutableState<Boolean>,
) {
    // API failures are caught and dropped, so onCreated runs only on success.
    runCatching {
        Api.createConversation(
            selected.value.toList(),
            groupTitle.value.takeIf { it.isNotBlank() },
        )
    }.onSuccess { conversationId ->
        val title =
            if (selected.value.size <= 1) {
                // With one selected id, the title is that user's name; with more, it is the group
                // title, each with a fixed fallback.
                users.value.firstOrNull { it.id == selected.value.first() }?.name ?: "محادثة"
            } else {
                groupTitle.value.ifBlank { "مجموعة عائلية" }
            }
        onCreated(conversationId, title)
    }
    // Cleared after the API call whether it succeeded or failed.
    busy.value = false
}
