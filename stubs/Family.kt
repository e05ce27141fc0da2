// A stand-in for the family's own server, which cannot be had here (for the tests and the start
// command): the persons and marriages it was sent, and what it derives from their links — the
// tree, a person's card, search, kinship and upcoming occasions.
package com.jaltarel.family.stub

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import org.json.JSONArray
import org.json.JSONObject

/** Contact fields; each is shown to others only where its *_visible flag is set. */
private val CONTACT = listOf("phone", "whatsapp", "email", "address", "residence")

internal class Person(val id: Int) {
    var firstName = ""
    var gender = "M"
    var birthDate: String? = null
    var deathDate: String? = null
    var branch: String? = null
    var fatherId: Int? = null
    var motherId: Int? = null
    var visibilityLevel = "members"
    val contact = mutableMapOf<String, String>()
    val visible = mutableSetOf<String>()
}

internal class Marriage(val id: Int, val husbandId: Int, val wifeId: Int, val date: String?)

internal class Family {
    private val persons = linkedMapOf<Int, Person>()
    private val marriages = mutableListOf<Marriage>()
    private var lastId = 0

    fun person(id: Int): Person = persons[id] ?: throw Fail(404, "الشخص غير موجود")

    private fun father(p: Person?) = p?.fatherId?.let { persons[it] }
    private fun mother(p: Person?) = p?.motherId?.let { persons[it] }
    private fun children(p: Person) = persons.values.filter { it.fatherId == p.id || it.motherId == p.id }
    private fun marriagesOf(p: Person) = marriages.filter { it.husbandId == p.id || it.wifeId == p.id }
    private fun spouse(m: Marriage, p: Person) = persons.getValue(if (m.husbandId == p.id) m.wifeId else m.husbandId)
    private fun spouses(p: Person) = marriagesOf(p).map { spouse(it, p) }

    /** The first names through the fathers: "child father grandfather ...". */
    fun fullName(p: Person): String =
        generateSequence(p) { father(it) }.take(20).joinToString(" ") { it.firstName }

    // ── Writing ──
    /** Sets the fields present in [o]; a blank value clears an optional one. */
    fun update(p: Person, o: JSONObject) {
        text(o, "first_name")?.let { p.firstName = it }
        text(o, "gender")?.let { p.gender = it }
        if (o.has("birth_date")) p.birthDate = text(o, "birth_date")
        if (o.has("death_date")) p.deathDate = text(o, "death_date")
        if (o.has("branch")) p.branch = text(o, "branch")
        if (o.has("father_id")) p.fatherId = person(o.getInt("father_id")).id
        if (o.has("mother_id")) p.motherId = person(o.getInt("mother_id")).id
        text(o, "visibility_level")?.let { p.visibilityLevel = it }
        for (k in CONTACT) {
            if (o.has(k)) {
                val v = text(o, k)
                if (v == null) p.contact.remove(k) else p.contact[k] = v
            }
            if (o.has("${k}_visible")) if (o.optBoolean("${k}_visible")) p.visible += k else p.visible -= k
        }
    }

    private fun add(o: JSONObject, father: Person? = null, mother: Person? = null, gender: String? = null): Person {
        val p = Person(++lastId)
        update(p, o)
        gender?.let { p.gender = it }
        p.fatherId = father?.id
        p.motherId = mother?.id
        persons[p.id] = p
        return p
    }

    private fun marry(husband: Person, wife: Person, date: String?) {
        marriages += Marriage(marriages.size + 1, husband.id, wife.id, date)
    }

    /** A person with their spouses (each with the children they had together) and own children. */
    private fun unit(o: JSONObject, father: Person?, mother: Person?): Person {
        val p = add(o, father, mother)
        val female = p.gender == "F"
        each(o, "spouses") { s ->
            val sp = add(s, gender = if (female) "M" else "F")
            val (husband, wife) = if (female) sp to p else p to sp
            marry(husband, wife, text(s, "marriage_date"))
            each(s, "children") { add(it, husband, wife) }
        }
        each(o, "children") { if (female) add(it, mother = p) else add(it, father = p) }
        return p
    }

    /** Chains the persons under [key] upwards as fathers from [child]; answers the child's father. */
    private fun fathersLine(child: Person?, body: JSONObject, key: String): Person? {
        var below = child
        var first: Person? = null
        each(body, key) {
            val p = add(it, gender = "M")
            below?.fatherId = p.id
            if (first == null) first = p
            below = p
        }
        return first
    }

    /** POST web/qayd: creates every person of the body with their parent links and marriages. */
    fun qayd(b: JSONObject): Person {
        val father = b.optJSONObject("father")?.let { add(it, gender = "M") }
        val mother = b.optJSONObject("mother")?.let { add(it, gender = "F") }
        if (father != null && mother != null) marry(father, mother, text(b, "parents_marriage_date"))
        val grandfather = fathersLine(father, b, "ancestors")
        val motherFather = fathersLine(mother, b, "maternal_ancestors")
        val main = unit(b.getJSONObject("person"), father, mother)
        each(b, "siblings") { unit(it, father, mother) }
        each(b, "paternal_relatives") { unit(it, grandfather, null) }
        each(b, "maternal_relatives") { unit(it, motherFather, null) }
        return main
    }

    // ── Reading ──
    /**
     * Generation 1 is a topmost ancestor; a child is one below its lowest-placed parent, and a
     * person without parents stands level with their spouse.
     */
    private fun generations(): Map<Int, Int> {
        val gen = persons.keys.associateWith { 1 }.toMutableMap()
        repeat(persons.size) {
            var changed = false
            for (p in persons.values) {
                val above = listOfNotNull(father(p), mother(p))
                val g = if (above.isEmpty()) spouses(p).maxOfOrNull { gen.getValue(it.id) } ?: 1
                else above.maxOf { gen.getValue(it.id) } + 1
                if (g > gen.getValue(p.id)) { gen[p.id] = g; changed = true }
            }
            if (!changed) return gen
        }
        return gen
    }

    private fun mini(p: Person, gen: Map<Int, Int>): JSONObject = JSONObject().put("id", p.id)
        .put("full_name", fullName(p)).put("display_name", p.firstName).put("gender", p.gender)
        .putN("birth_date", p.birthDate).putN("death_date", p.deathDate).putN("branch", p.branch)
        .putN("father_id", p.fatherId).putN("mother_id", p.motherId).put("generation", gen.getValue(p.id))
        .put("spouse_ids", JSONArray(spouses(p).map { it.id })).put("photo_media_id", JSONObject.NULL)
        .put("visibility_level", p.visibilityLevel)

    /** PersonFull; [viewerPersonId] sees all of their own contact fields. */
    fun full(p: Person, viewerPersonId: Int?): JSONObject {
        val f = father(p)
        val m = mother(p)
        val o = JSONObject().put("id", p.id).put("first_name", p.firstName).put("full_name", fullName(p))
            .put("display_name", p.firstName).put("gender", p.gender).putN("birth_date", p.birthDate)
            .putN("death_date", p.deathDate).putN("branch", p.branch)
            .putN("father_name", f?.firstName).putN("grandfather_name", father(f)?.firstName)
            .putN("great_grandfather_name", father(father(f))?.firstName)
            .putN("mother_name", m?.firstName).putN("mother_father_name", father(m)?.firstName)
            .putN("mother_grandfather_name", father(father(m))?.firstName)
            .putN("mother_great_grandfather_name", father(father(father(m)))?.firstName)
            .put("visibility_level", p.visibilityLevel).put("photo_media_id", JSONObject.NULL)
            .putN("father_id", p.fatherId).putN("mother_id", p.motherId)
        val own = p.id == viewerPersonId
        val open = p.visibilityLevel != "private"
        for (k in CONTACT) {
            o.put("${k}_visible", k in p.visible)
            o.putN(k, p.contact[k]?.takeIf { own || open && k in p.visible })
        }
        return o
    }

    fun tree(me: JSONObject): JSONObject {
        val gen = generations()
        return JSONObject()
            .put("persons", JSONArray(persons.values.map { mini(it, gen) }))
            .put("marriages", JSONArray(marriages.map {
                JSONObject().put("id", it.id).put("husband_id", it.husbandId).put("wife_id", it.wifeId)
                    .putN("marriage_date", it.date)
            }))
            .put("branches", JSONArray(persons.values.mapNotNull { it.branch }.distinct().sorted()))
            .put("max_generation", gen.values.maxOrNull() ?: 1)
            .put("me", me)
    }

    fun card(id: Int, viewerPersonId: Int?): JSONObject {
        val p = person(id)
        val gen = generations()
        fun same(x: Int?, y: Int?) = x != null && x == y
        val siblings = persons.values.filter {
            it.id != id && (same(it.fatherId, p.fatherId) || same(it.motherId, p.motherId))
        }
        val events = JSONArray()
        fun event(kind: String, title: String, date: String) = events.put(
            JSONObject().put("id", events.length() + 1).put("kind", kind).put("title", title).put("event_date", date)
        )
        p.birthDate?.let { event("birth", "الميلاد", it) }
        marriagesOf(p).forEach { m -> m.date?.let { event("marriage", "الزواج من ${spouse(m, p).firstName}", it) } }
        p.deathDate?.let { event("death", "الوفاة", it) }
        return JSONObject().put("person", full(p, viewerPersonId))
            .putN("father", father(p)?.let { mini(it, gen) }).putN("mother", mother(p)?.let { mini(it, gen) })
            .put("spouses", JSONArray(spouses(p).map { mini(it, gen) }))
            .put("children", JSONArray(children(p).map { mini(it, gen) }))
            .put("siblings", JSONArray(siblings.map { mini(it, gen) }))
            .put("events", events).put("media", JSONArray())
    }

    fun search(q: String): JSONArray {
        val s = q.trim()
        if (s.isEmpty()) return JSONArray()
        val gen = generations()
        val hits = persons.values.filter { fullName(it).contains(s) || it.contact["phone"]?.contains(s) == true }
        return JSONArray(hits.map {
            JSONObject().put("id", it.id).put("display_name", it.firstName).put("full_name", fullName(it))
                .put("generation", gen.getValue(it.id))
        })
    }

    fun duplicates(o: JSONObject): JSONObject {
        val name = text(o, "first_name")
        val born = text(o, "birth_date")
        val gen = generations()
        val same = persons.values.filter { it.firstName == name && (born == null || it.birthDate == born) }
        return JSONObject().put("duplicates", JSONArray(same.map { mini(it, gen) }))
    }

    // ── Kinship ──
    /**
     * The shortest way from a to b over parent (U), child (D) and spouse (S) links; the term is b's
     * relation to a, read from the shape of that way.
     */
    fun kinship(a: Int, b: Int): JSONObject {
        person(a)
        val target = person(b)
        val prev = mutableMapOf(a to (a to ' '))   // reached id -> (came from, step)
        val queue = ArrayDeque(listOf(a))
        while (queue.isNotEmpty() && b !in prev) {
            val x = persons.getValue(queue.removeFirst())
            val next = listOfNotNull(x.fatherId, x.motherId).map { it to 'U' } +
                children(x).map { it.id to 'D' } + spouses(x).map { it.id to 'S' }
            for ((y, step) in next) if (y !in prev) { prev[y] = x.id to step; queue += y }
        }
        val female = target.gender == "F"
        if (b !in prev) {
            return JSONObject().put("term", if (female) "قريبة" else "قريب").put("degree", 0).put("path", JSONArray())
        }
        val chain = generateSequence(b) { if (it == a) null else prev.getValue(it).first }
            .toList().reversed().map(persons::getValue)
        val steps = chain.drop(1).joinToString("") { prev.getValue(it.id).second.toString() }
        return JSONObject().put("term", term(steps, chain, female)).put("degree", steps.length)
            .put("path", JSONArray(chain.map { it.firstName }))
    }

    private fun term(steps: String, chain: List<Person>, female: Boolean): String {
        fun g(male: String, fem: String) = if (female) fem else male
        val viaMother = chain.getOrNull(1)?.gender == "F"   // a's parent on the way
        return when {
            steps.isEmpty() -> "نفس الشخص"
            steps == "S" -> g("زوج", "زوجة")
            steps == "U" -> g("أب", "أم")
            steps == "D" -> g("ابن", "ابنة")
            steps == "UD" -> g("أخ", "أخت")
            steps == "UUD" -> if (viaMother) g("خال", "خالة") else g("عم", "عمة")
            steps == "UDD" -> g("ابن", "ابنة") + if (chain[2].gender == "F") " أخت" else " أخ"
            steps == "UUDD" -> g("ابن", "ابنة") + if (viaMother) " خال" else " عم"
            steps.all { it == 'U' } -> g("جد", "جدة")
            steps.all { it == 'D' } -> g("حفيد", "حفيدة")
            else -> g("قريب", "قريبة")
        }
    }

    // ── Occasions ──
    /** Birthdays of the living and anniversaries of living couples within [days] days, soonest first. */
    fun occasions(days: Int): JSONArray {
        val today = LocalDate.now()
        val found = mutableListOf<JSONObject>()
        fun add(kind: String, label: String, who: Person, name: String, since: String?) {
            val start = runCatching { LocalDate.parse(since) }.getOrNull() ?: return
            var next = start.withYear(today.year)
            if (next.isBefore(today)) next = start.withYear(today.year + 1)
            val inDays = ChronoUnit.DAYS.between(today, next).toInt()
            if (inDays > days || next.isBefore(start)) return
            found += JSONObject().put("kind", kind).put("label", label).put("person_id", who.id)
                .put("person_name", name).put("date", next.toString()).put("in_days", inDays)
                .put("turning", next.year - start.year)
        }
        for (p in persons.values) if (p.deathDate == null) add("birthday", "عيد ميلاد", p, p.firstName, p.birthDate)
        for (m in marriages) {
            val h = persons.getValue(m.husbandId)
            val w = persons.getValue(m.wifeId)
            if (h.deathDate == null && w.deathDate == null) {
                add("marriage_anniversary", "ذكرى زواج", h, "${h.firstName} و${w.firstName}", m.date)
            }
        }
        return JSONArray(found.sortedBy { it.getInt("in_days") })
    }
}
