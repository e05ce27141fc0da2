// A stand-in for the family's own server, which cannot be had here: a small working replacement
// used by the tests and by the start command. It answers every path data/Api.kt calls, keeps its
// data in memory, starts empty, and computes every answer from what it was sent.
package com.jaltarel.family.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private val ID_SEGMENT = Regex("(?<=/)\\d+(?=/|$)")

/** Start it, then point the app at it with `Api.base = server.url`. */
class FamilyServer {
    private val users = linkedMapOf<Int, User>()
    private val tokens = mutableMapOf<String, Int>()           // session token -> user id
    private val invites = mutableMapOf<String, Invite>()       // code -> invite
    private val push = mutableMapOf<Int, MutableList<String>>() // user id -> push tokens
    private val family = Family()
    private val chat = Chat(users)
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    /** "http://127.0.0.1:<port>/", valid after start. */
    val url: String get() = "http://127.0.0.1:${http!!.address.port}/"

    fun start(): FamilyServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        pool = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { handle(it) }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdown()
    }

    /** For tests: the push tokens stored for a user. */
    fun pushTokens(userId: Int): List<String> = synchronized(this) { push[userId].orEmpty().toList() }

    private fun handle(ex: HttpExchange) {
        val (code, answer) = try {
            val text = ex.requestBody.bufferedReader(Charsets.UTF_8).readText()
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            200 to synchronized(this) { route(ex.requestMethod, ex.requestURI.path.trim('/'), query, body, token) }
        } catch (e: Fail) {
            e.code to JSONObject().put("detail", e.message)
        } catch (e: JSONException) {
            400 to JSONObject().put("detail", "طلب غير صالح")
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, q: Map<String, String>, b: JSONObject, token: String?): Any {
        // Number segments become {id}, so "web/person/7" matches "GET web/person/{id}".
        val id = ID_SEGMENT.find(path)?.value?.toInt() ?: 0
        val key = "$method " + path.replace(ID_SEGMENT, "{id}")
        when (key) {
            "GET bootstrap/status" -> return JSONObject().put("needs_admin", users.isEmpty())
            "POST auth/register" -> return register(b)
            "POST auth/login" -> return login(b)
        }
        val me = tokens[token]?.let { users[it] } ?: throw Fail(401, "يلزم تسجيل الدخول")
        return when (key) {
            "GET me" -> me.json()
            "POST web/qayd" -> family.qayd(b).also { if (me.personId == null) me.personId = it.id }
                .let { JSONObject().put("person_id", it.id) }
            "POST web/check-duplicate" -> family.duplicates(b)
            "GET web/tree" -> family.tree(JSONObject().putN("person_id", me.personId).put("role", me.role))
            "GET web/person/{id}" -> family.card(id, me.personId)
            "GET web/search" -> family.search(q["q"].orEmpty())
            "GET kinship" -> family.kinship(q["a"]?.toIntOrNull() ?: 0, q["b"]?.toIntOrNull() ?: 0)
            "GET occasions" -> family.occasions(q["days"]?.toIntOrNull() ?: 90)
            "GET me/person" -> JSONObject().putN("person", me.personId?.let { family.full(family.person(it), it) })
            "PUT me/person" -> {
                val p = family.person(me.personId ?: throw Fail(404, "لا يوجد شخص مرتبط بحسابك"))
                family.update(p, b)
                JSONObject().put("person", family.full(p, p.id))
            }
            "GET chat/users" -> JSONArray(users.values.filter { it.id != me.id }.map {
                JSONObject().put("id", it.id).put("name", it.name)
                    .putN("person_name", it.personId?.let { pid -> family.fullName(family.person(pid)) })
            })
            "POST chat/conversations" -> chat.create(me, b)
            "GET chat/conversations" -> chat.list(me)
            "GET chat/conversations/{id}/messages" -> chat.read(me, id, q["limit"]?.toIntOrNull() ?: 100)
            "POST chat/conversations/{id}/messages" -> chat.send(me, id, b)
            "GET chat/unread" -> JSONObject().put("unread", chat.unread(me))
            "POST push/tokens" -> {
                val list = push.getOrPut(me.id) { mutableListOf() }
                text(b, "token")?.let { if (it !in list) list += it }
                JSONObject().put("ok", true)
            }
            "POST invites" -> {
                if (me.role != "admin") throw Fail(403, "إنشاء الدعوات للمشرفين فقط")
                val code = UUID.randomUUID().toString().take(8).uppercase()
                invites[code] = Invite(text(b, "role") ?: "member", text(b, "branch"))
                JSONObject().put("code", code)
            }
            else -> throw Fail(404, "المسار غير موجود")
        }
    }

    // ── Accounts ──
    private fun register(b: JSONObject): JSONObject {
        val email = text(b, "email")?.lowercase()
        val password = text(b, "password")
        if (email == null || password == null) throw Fail(400, "البريد وكلمة المرور مطلوبان")
        if (users.values.any { it.email == email }) throw Fail(409, "هذا البريد مسجّل من قبل")
        // The first account needs no code and becomes the admin; every later one spends an invite.
        val invite = if (users.isEmpty()) null
        else invites[text(b, "invite_code")]?.takeIf { !it.used } ?: throw Fail(403, "رمز الدعوة غير صالح أو مستخدم")
        invite?.used = true
        val role = invite?.role ?: "admin"
        val user = User(users.size + 1, text(b, "name") ?: email, email, password, role, invite?.branch)
        users[user.id] = user
        return session(user)
    }

    private fun login(b: JSONObject): JSONObject {
        val email = text(b, "email")?.lowercase()
        val user = users.values.firstOrNull { it.email == email && it.password == b.optString("password") }
            ?: throw Fail(401, "البريد أو كلمة المرور غير صحيحة")
        return session(user)
    }

    private fun session(user: User): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        return JSONObject().put("token", token).put("user", user.json())
    }
}

internal class User(
    val id: Int,
    val name: String,
    val email: String,
    val password: String,
    val role: String,
    val branch: String?,
) {
    var personId: Int? = null

    fun json(): JSONObject = JSONObject().put("id", id).put("name", name).put("email", email)
        .put("role", role).putN("branch", branch).putN("person_id", personId)
}

internal class Invite(val role: String, val branch: String?) {
    var used = false
}

/** Answered as a non-2xx status with {"detail": message}. */
internal class Fail(val code: Int, message: String) : Exception(message)

// ── JSON helpers ──
/** A trimmed text value; missing, JSON null and blank all give null. */
internal fun text(o: JSONObject, key: String): String? =
    if (o.isNull(key)) null else o.optString(key).trim().ifBlank { null }

/** Puts a nullable value, writing JSON null rather than dropping the key. */
internal fun JSONObject.putN(key: String, value: Any?): JSONObject = put(key, value ?: JSONObject.NULL)

/** Runs [block] on each object of the array under [key], if there is one. */
internal fun each(o: JSONObject, key: String, block: (JSONObject) -> Unit) {
    val arr = o.optJSONArray(key) ?: return
    for (i in 0 until arr.length()) block(arr.getJSONObject(i))
}
