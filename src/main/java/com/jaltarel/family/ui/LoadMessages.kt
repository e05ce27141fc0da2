package com.jaltarel.family.ui

import androidx.compose.runtime.MutableState
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.ChatMessage

// Loads the conversation's messages into the given state; a failed load keeps the old list.
suspend fun loadMessages(conversationId: Int, messages: MutableState<List<ChatMessage>>) {
    runCatching { Api.messages(conversationId) }.onSuccess { messages.value = it }
}
