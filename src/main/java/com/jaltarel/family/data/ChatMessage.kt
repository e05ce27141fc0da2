package com.jaltarel.family.data

/**
 * One message of a conversation; createdAt is null when the server gives no time.
 */
data class ChatMessage(
    val id: Int,
    val senderId: Int,
    val senderName: String,
    val body: String,
    val createdAt: String?,
)
