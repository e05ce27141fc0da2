/*
 * Closed set of navigation destinations; singleton routes carry nothing, while ChatThread and
 * Person carry the ids and title their screens need.
 */
package com.jaltarel.family.ui

/** وجهات التنقّل في التطبيق. */
sealed interface Route {
    data object ChatList : Route
    data class ChatThread(val conversationId: Int, val title: String) : Route
    data object Kinship : Route
    data object More : Route
    data object MyData : Route
    data object Occasions : Route
    data class Person(val personId: Int) : Route
    data object Qayd : Route
    data object Tree : Route
}
