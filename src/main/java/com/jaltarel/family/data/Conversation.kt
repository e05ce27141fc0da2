package com.jaltarel.family.data

/**
 * One conversation in the list; the last message, its time and sender are null before any message.
 */
data class Conversation(
    val id: Int,
    val title: String,
    val isGroup: Boolean,
    val lastMessage: String?,
    val lastMessageAt: String?,
    val lastSender: String?,
    val unread: Int,
    val memberNames: List<String>,
)
