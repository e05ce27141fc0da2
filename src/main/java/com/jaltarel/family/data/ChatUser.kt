package com.jaltarel.family.data

/**
 * Another member who can be chatted with; personName is null while no person is linked.
 */
data class ChatUser(val id: Int, val name: String, val personName: String?)
