/*
 * Exposes the server's JSON HTTP API as suspend functions that return the app's model objects.
 * Every public call goes through request, which runs on the IO dispatcher, joins base with a
 * relative path, attaches the shared token, and either returns the response body as text or throws
 * ApiException for any status outside 200..299. Private parse helpers then map that text into
 * User, MiniPerson, PersonFull and the other models. Missing, JSON-null or blank strings become
 * null, while absent flags, counts and roles get fixed defaults. login and register return the
 * token without storing it, so the caller must assign it to token before later calls carry
 * Authorization.
 */
package com.jaltarel.family.data

import com.jaltarel.family.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * نداء الواجهات كدوال معلّقة مع رمز الجلسة في Authorization.
 */
object Api {
    /**
     * base ends with a slash, so every path below is written without a leading one. It is a var so
     * that the app can be pointed at another server before its first call.
     */
    var base = BuildConfig.API_BASE_URL

    /**
     * Read afresh by every request. When null, no Authorization header is sent. Otherwise the
     * header is "Bearer " followed by the value, so a new value applies from the next call on.
     */
    var token: String? = null

    /**
     * Returns the raw response text for 2xx statuses and throws ApiException otherwise. JSON
     * parsing is left to each caller, because some endpoints return an object and others an array.
     */
    private suspend fun request(method: String, path: String, body: JSONObject? = null): String =
        withContext(Dispatchers.IO) {
            // base + path is plain string concatenation, so "me" with a base ending in "/" gives
            // ".../me"; a leading slash on path would produce a double slash.
            val conn = URL(base + path).openConnection() as HttpURLConnection
            // Both timeouts are in milliseconds: 15 seconds to connect and 30 seconds to read.
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            conn.requestMethod = method
            conn.setRequestProperty("Accept", "application/json")
            token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            // doOutput and Content-Type must be set here, before outputStream or responseCode
            // opens the connection; headers set after connecting are rejected.
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
            }
            try {
                if (body != null) {
                    conn.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body.toString()) }
                }
                // Reading responseCode sends the request if nothing has sent it yet, which is the
                // case for a GET with no body.
                val code = conn.responseCode
                // For error statuses the body is read from errorStream, because inputStream throws
                // for them.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                // errorStream can be null when the server sent no body. The text then falls back
                // to "", which makes the JSONObject parse below fail and use the fallback message.
                val text = stream?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
                if (code !in 200..299) {
                    val msg = try {
                        // Uses the server's "detail" field as the message when the error body is a
                        // JSON object. For example, a 404 with {"detail":"x"} throws
                        // ApiException(404, "x"), while a 500 with an HTML body gets the fallback
                        // message that contains the code.
                        JSONObject(text).optString("detail", "حدث خطأ ($code)")
                    } catch (e: Exception) {
                        "حدث خطأ ($code)"
                    }
                    throw ApiException(code, msg)
                }
                text
            } finally {
                // Runs on success and on every throw, so the connection is released even when
                // ApiException escapes.
                conn.disconnect()
            }
        }

    // ── مساعدات تحليل ─────────────────────────────────────────────────────
    private fun strOrNull(o: JSONObject, key: String): String? =
        if (o.isNull(key)) null else o.optString(key).ifBlank { null }

    /**
     * isNull is already true for a missing key, so the has check changes nothing. optInt coerces a
     * numeric string such as "7" to 7 and turns a non-numeric value into 0.
     */
    private fun intOrNull(o: JSONObject, key: String): Int? =
        if (o.isNull(key) || !o.has(key)) null else o.optInt(key)

    /**
     * getInt makes id mandatory, so a user object without "id" throws JSONException. Through
     * strOrNull, a branch of "  " becomes null.
     */
    private fun parseUser(o: JSONObject) = User(
        id = o.getInt("id"),
        name = o.optString("name"),
        email = o.optString("email"),
        role = o.optString("role", "member"),
        branch = strOrNull(o, "branch"),
        personId = intOrNull(o, "person_id"),
    )

    /**
     * Builds the compact person used in tree and relative lists. Absent gender, generation and
     * visibility fall back to "M", 1 and "members".
     */
    private fun parseMini(o: JSONObject): MiniPerson {
        // A missing spouse_ids array yields an empty list rather than null.
        val spArr = o.optJSONArray("spouse_ids") ?: JSONArray()
        return MiniPerson(
            id = o.getInt("id"),
            fullName = o.optString("full_name"),
            displayName = o.optString("display_name"),
            gender = o.optString("gender", "M"),
            birthDate = strOrNull(o, "birth_date"),
            deathDate = strOrNull(o, "death_date"),
            branch = strOrNull(o, "branch"),
            fatherId = intOrNull(o, "father_id"),
            motherId = intOrNull(o, "mother_id"),
            generation = o.optInt("generation", 1),
            spouseIds = (0 until spArr.length()).map { spArr.getInt(it) },
            photoMediaId = intOrNull(o, "photo_media_id"),
            visibilityLevel = o.optString("visibility_level", "members"),
        )
    }

    /**
     * Builds the full profile. Each optional text field goes through strOrNull, so an empty ""
     * phone is stored as null. Every *_visible flag defaults to false when absent.
     */
    private fun parseFull(o: JSONObject) = PersonFull(
        id = o.getInt("id"),
        firstName = o.optString("first_name"),
        fullName = o.optString("full_name"),
        displayName = o.optString("display_name"),
        gender = o.optString("gender", "M"),
        birthDate = strOrNull(o, "birth_date"),
        birthPlace = strOrNull(o, "birth_place"),
        birthGovernorate = strOrNull(o, "birth_governorate"),
        deathDate = strOrNull(o, "death_date"),
        deathPlace = strOrNull(o, "death_place"),
        residence = strOrNull(o, "residence"),
        phone = strOrNull(o, "phone"),
        whatsapp = strOrNull(o, "whatsapp"),
        email = strOrNull(o, "email"),
        address = strOrNull(o, "address"),
        religion = strOrNull(o, "religion"),
        maritalStatus = strOrNull(o, "marital_status"),
        occupation = strOrNull(o, "occupation"),
        bio = strOrNull(o, "bio"),
        branch = strOrNull(o, "branch"),
        fatherName = strOrNull(o, "father_name"),
        motherName = strOrNull(o, "mother_name"),
        grandfatherName = strOrNull(o, "grandfather_name"),
        greatGrandfatherName = strOrNull(o, "great_grandfather_name"),
        motherFatherName = strOrNull(o, "mother_father_name"),
        motherGrandfatherName = strOrNull(o, "mother_grandfather_name"),
        motherGreatGrandfatherName = strOrNull(o, "mother_great_grandfather_name"),
        phoneVisible = o.optBoolean("phone_visible", false),
        whatsappVisible = o.optBoolean("whatsapp_visible", false),
        emailVisible = o.optBoolean("email_visible", false),
        addressVisible = o.optBoolean("address_visible", false),
        residenceVisible = o.optBoolean("residence_visible", false),
        visibilityLevel = o.optString("visibility_level", "members"),
        photoMediaId = intOrNull(o, "photo_media_id"),
        fatherId = intOrNull(o, "father_id"),
        motherId = intOrNull(o, "mother_id"),
    )

    // ── الدخول والتسجيل ───────────────────────────────────────────────────
    suspend fun bootstrapStatus(): Boolean {
        val o = JSONObject(request("GET", "bootstrap/status"))
        // Any response without needs_admin is read as false.
        return o.optBoolean("needs_admin", false)
    }

    /**
     * The credentials go in the JSON body, not the URL. A wrong password surfaces as ApiException,
     * carrying the server's detail text where one is sent.
     */
    suspend fun login(email: String, password: String): Pair<String, User> {
        val body = JSONObject().put("email", email).put("password", password)
        val o = JSONObject(request("POST", "auth/login", body))
        // Both token and user are mandatory in the reply; if either is missing, getString or
        // getJSONObject throws JSONException.
        return o.getString("token") to parseUser(o.getJSONObject("user"))
    }

    suspend fun register(name: String, email: String, password: String, inviteCode: String): Pair<String, User> {
        val body = JSONObject().put("name", name).put("email", email)
            .put("password", password).put("invite_code", inviteCode)
        val o = JSONObject(request("POST", "auth/register", body))
        return o.getString("token") to parseUser(o.getJSONObject("user"))
    }

    // ── بعد تسجيل الدخول ──────────────────────────────────────────────────
    suspend fun me(): User = parseUser(JSONObject(request("GET", "me")))

    /**
     * Each of the three arrays defaults to empty, so a reply with only "me" still yields a
     * TreeData with empty lists.
     */
    suspend fun tree(): TreeData {
        val o = JSONObject(request("GET", "web/tree"))
        val pArr = o.optJSONArray("persons") ?: JSONArray()
        val mArr = o.optJSONArray("marriages") ?: JSONArray()
        val bArr = o.optJSONArray("branches") ?: JSONArray()
        // When "me" or its person_id is missing, myPersonId stays null.
        val mePid = o.optJSONObject("me")?.let { intOrNull(it, "person_id") }
        // When "me" is missing, the role defaults to "member". This value is passed to myRole.
        val myRole = o.optJSONObject("me")?.optString("role", "member") ?: "member"
        return TreeData(
            persons = (0 until pArr.length()).map { parseMini(pArr.getJSONObject(it)) },
            marriages = (0 until mArr.length()).map {
                val m = mArr.getJSONObject(it)
                Marriage(
                    id = m.getInt("id"),
                    husbandId = m.getInt("husband_id"),
                    wifeId = m.getInt("wife_id"),
                    marriageDate = strOrNull(m, "marriage_date"),
                )
            },
            branches = (0 until bArr.length()).map { bArr.getString(it) },
            maxGeneration = o.optInt("max_generation", 1),
            myPersonId = mePid,
            myRole = myRole,
        )
    }

    /**
     * Returns null when the key is missing or is not a JSON object, for example a person with no
     * recorded father.
     */
    private fun miniOrNull(o: JSONObject, key: String): MiniPerson? =
        o.optJSONObject(key)?.let { parseMini(it) }

    private fun miniList(o: JSONObject, key: String): List<MiniPerson> {
        val arr = o.optJSONArray(key) ?: JSONArray()
        return (0 until arr.length()).map { parseMini(arr.getJSONObject(it)) }
    }

    /**
     * Fetches one person with their direct relatives and events in a single call. Only the
     * "person" object is mandatory.
     */
    suspend fun person(id: Int): PersonDetail {
        val root = JSONObject(request("GET", "web/person/$id"))
        val evArr = root.optJSONArray("events") ?: JSONArray()
        val pp = root.getJSONObject("person")
        return PersonDetail(
            person = parseFull(pp),
            father = miniOrNull(root, "father"),
            mother = miniOrNull(root, "mother"),
            spouses = miniList(root, "spouses"),
            children = miniList(root, "children"),
            siblings = miniList(root, "siblings"),
            events = (0 until evArr.length()).map {
                val e = evArr.getJSONObject(it)
                LifeEvent(
                    id = e.getInt("id"),
                    kind = e.optString("kind"),
                    title = e.optString("title"),
                    eventDate = strOrNull(e, "event_date"),
                    place = strOrNull(e, "place"),
                    notes = strOrNull(e, "notes"),
                )
            },
            mediaCount = (root.optJSONArray("media") ?: JSONArray()).length(),
        )
    }

    suspend fun search(q: String): List<SearchHit> {
        // The query is URL-encoded, so "a b" is sent as "a+b" and "&" cannot split the query
        // string.
        val arr = JSONArray(request("GET", "web/search?q=${URLEncoder.encode(q, "UTF-8")}"))
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            // Only id is required. generation defaults to 1, matching parseMini.
            SearchHit(o.getInt("id"), o.optString("display_name"), o.optString("full_name"), o.optInt("generation", 1))
        }
    }

    suspend fun kinship(a: Int, b: Int): KinshipResult {
        // a and b are person ids placed in the query string as plain integers.
        val o = JSONObject(request("GET", "kinship?a=$a&b=$b"))
        val pathArr = o.optJSONArray("path") ?: JSONArray()
        // path عبارة عن قائمة أسماء لكن يُحتمل أن تكون كائنات {name} → نُطبّع بمرونة.
        val names = (0 until pathArr.length()).map { idx ->
            val item = pathArr.opt(idx)
            // For an object item, name is used first, then display_name, and "" if neither exists.
            // A plain string item is kept as is, and a number becomes its digits.
            if (item is JSONObject) item.optString("name", item.optString("display_name")) else item.toString()
        }
        return KinshipResult(
            term = o.optString("term", o.optString("relation", "قريب")),
            degree = o.optInt("degree", 0),
            path = names,
        )
    }

    suspend fun occasions(days: Int = 90): List<Occasion> {
        // days is passed to the server unchanged; the default window is 90.
        val arr = JSONArray(request("GET", "occasions?days=$days"))
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            Occasion(
                kind = o.optString("kind"),
                label = o.optString("label"),
                personId = o.getInt("person_id"),
                personName = o.optString("person_name"),
                date = o.optString("date"),
                inDays = o.optInt("in_days"),
                turning = intOrNull(o, "turning"),
            )
        }
    }

    /**
     * Returns null when the reply has no "person" object, which is the shape for a user not linked
     * to a person.
     */
    suspend fun myPerson(): PersonFull? {
        val o = JSONObject(request("GET", "me/person"))
        return o.optJSONObject("person")?.let { parseFull(it) }
    }

    /**
     * The reply body is discarded. Only a non-2xx status is reported, through ApiException.
     */
    suspend fun updateMyPerson(body: JSONObject) { request("PUT", "me/person", body) }

    /**
     * Both of these return the server's JSON object unparsed, so the caller reads its fields.
     */
    suspend fun createQayd(body: JSONObject): JSONObject = JSONObject(request("POST", "web/qayd", body))

    suspend fun checkDuplicate(body: JSONObject): JSONObject = JSONObject(request("POST", "web/check-duplicate", body))

    // ── المحادثات ─────────────────────────────────────────────────────────
    suspend fun chatUsers(): List<ChatUser> {
        val arr = JSONArray(request("GET", "chat/users"))
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            // person_name may be null, while id is mandatory.
            ChatUser(o.getInt("id"), o.optString("name"), strOrNull(o, "person_name"))
        }
    }

    suspend fun conversations(): List<Conversation> {
        val arr = JSONArray(request("GET", "chat/conversations"))
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            val mArr = o.optJSONArray("members") ?: JSONArray()
            Conversation(
                id = o.getInt("id"),
                title = o.optString("title", "محادثة"),
                isGroup = o.optString("kind") == "group",
                lastMessage = strOrNull(o, "last_body"),
                lastMessageAt = strOrNull(o, "last_at"),
                lastSender = strOrNull(o, "last_sender"),
                unread = o.optInt("unread", 0),
                memberNames = (0 until mArr.length()).map { mArr.getJSONObject(it).optString("name") },
            )
        }
    }

    // title نصّي عند الجماعية ({kind:"group"})، وإلا يُهمَل.
    suspend fun createConversation(userIds: List<Int>, title: String?): Int {
        val body = JSONObject().put("user_ids", JSONArray(userIds))
        // A title of null or "  " sends neither title nor kind, so only user_ids goes out.
        if (!title.isNullOrBlank()) body.put("title", title).put("kind", "group")
        // Returns the new conversation's id; a reply without "id" throws JSONException.
        return JSONObject(request("POST", "chat/conversations", body)).getInt("id")
    }

    suspend fun messages(cid: Int): List<ChatMessage> {
        // The limit of 100 is fixed in the path, so at most that many messages are requested per
        // call.
        val arr = JSONArray(request("GET", "chat/conversations/$cid/messages?limit=100"))
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            ChatMessage(
                id = o.getInt("id"),
                senderId = o.getInt("sender_id"),
                senderName = o.optString("sender_name"),
                body = o.optString("body"),
                createdAt = strOrNull(o, "created_at"),
            )
        }
    }

    suspend fun sendMessage(cid: Int, text: String) {
        request("POST", "chat/conversations/$cid/messages", JSONObject().put("body", text))
    }

    /**
     * A reply without "unread" counts as 0.
     */
    suspend fun unreadCount(): Int =
        JSONObject(request("GET", "chat/unread")).optInt("unread", 0)

    // ── الإشعارات الفورية ─────────────────────────────────────────────────
    suspend fun registerPushToken(fcmToken: String) {
        // The platform is always sent as "android" together with the given device token.
        request("POST", "push/tokens", JSONObject().put("token", fcmToken).put("platform", "android"))
    }

    // branch يُرسَل فقط إن لم يكن فارغًا.
    suspend fun createInvite(role: String, branch: String?): String {
        val body = JSONObject().put("role", role)
        if (!branch.isNullOrBlank()) body.put("branch", branch)
        // optString returns "" when the reply has no "code", rather than throwing.
        return JSONObject(request("POST", "invites", body)).optString("code")
    }
}
