// A stand-in for the family's own server, which cannot be had here (for the tests and the start
// command): the members' chat — direct and group conversations, their messages and read marks.
package com.jaltarel.family.stub

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

internal class Message(val id: Int, val senderId: Int, val body: String, val createdAt: String)

/** A null title makes a direct conversation between exactly two members. */
internal class Conversation(val id: Int, val title: String?, val members: List<Int>) {
    val messages = mutableListOf<Message>()
    val readUpTo = mutableMapOf<Int, Int>()   // user id -> id of the last message they read

    fun unread(userId: Int) = messages.count { it.senderId != userId && it.id > (readUpTo[userId] ?: 0) }
}

internal class Chat(private val users: Map<Int, User>) {
    private val conversations = linkedMapOf<Int, Conversation>()
    private var lastMessageId = 0

    private fun name(userId: Int) = users.getValue(userId).name

    private fun memberOf(me: User, id: Int): Conversation {
        val c = conversations[id] ?: throw Fail(404, "المحادثة غير موجودة")
        if (me.id !in c.members) throw Fail(403, "هذه المحادثة لأعضائها فقط")
        return c
    }

    /** A direct chat with a user reuses the existing one; a title makes a group. */
    fun create(me: User, b: JSONObject): JSONObject {
        val arr = b.optJSONArray("user_ids") ?: JSONArray()
        val ids = (0 until arr.length()).map { arr.getInt(it) }
        ids.forEach { if (it !in users) throw Fail(404, "المستخدم غير موجود") }
        val members = (listOf(me.id) + ids).distinct()
        val title = text(b, "title")
        if (title == null) {
            if (members.size != 2) throw Fail(400, "المحادثة الفردية تكون مع عضو واحد")
            conversations.values.firstOrNull { it.title == null && it.members.toSet() == members.toSet() }
                ?.let { return JSONObject().put("id", it.id) }
        }
        val c = Conversation(conversations.size + 1, title, members)
        conversations[c.id] = c
        return JSONObject().put("id", c.id)
    }

    fun list(me: User): JSONArray = JSONArray(
        conversations.values.filter { me.id in it.members }
            .sortedByDescending { it.messages.lastOrNull()?.id ?: 0 }
            .map { c ->
                val last = c.messages.lastOrNull()
                JSONObject().put("id", c.id)
                    .put("title", c.title ?: name(c.members.first { it != me.id }))
                    .put("kind", if (c.title == null) "direct" else "group")
                    .putN("last_body", last?.body).putN("last_at", last?.createdAt)
                    .putN("last_sender", last?.let { name(it.senderId) })
                    .put("unread", c.unread(me.id))
                    .put("members", JSONArray(c.members.map { JSONObject().put("id", it).put("name", name(it)) }))
            }
    )

    /** The last [limit] messages, oldest first; reading marks them all read for the caller. */
    fun read(me: User, id: Int, limit: Int): JSONArray {
        val c = memberOf(me, id)
        c.messages.lastOrNull()?.let { c.readUpTo[me.id] = it.id }
        return JSONArray(c.messages.takeLast(limit).map { json(it) })
    }

    fun send(me: User, id: Int, b: JSONObject): JSONObject {
        val c = memberOf(me, id)
        val body = if (b.isNull("body")) "" else b.optString("body")
        if (body.isBlank()) throw Fail(400, "لا يمكن إرسال رسالة فارغة")
        val now = LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        val m = Message(++lastMessageId, me.id, body, now)
        c.messages += m
        return json(m)
    }

    fun unread(me: User): Int = conversations.values.filter { me.id in it.members }.sumOf { it.unread(me.id) }

    private fun json(m: Message) = JSONObject().put("id", m.id).put("sender_id", m.senderId)
        .put("sender_name", name(m.senderId)).put("body", m.body).put("created_at", m.createdAt)
}
