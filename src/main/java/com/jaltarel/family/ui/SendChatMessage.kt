package com.jaltarel.family.ui

import androidx.compose.runtime.MutableState
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.ChatMessage

// Clears the input and reloads the thread only when sending succeeded.
suspend fun sendChatMessage(
    conversationId: Int,
    text: String,
    input: MutableState<String>,
    messages: MutableState<List<ChatMessage>>,
    sending: MutableState<Boolean>
) {
    runCatching {
        Api.sendMessage(conversationId, text)
    }.onSuccess {
        input.value = ""
        loadMessages(conversationId, messages)
    }
    // Runs whether the send succeeded or threw, because runCatching swallows the failure; on
    // failure the input text is kept.
    sending.value = false
}
