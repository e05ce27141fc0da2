package com.jaltarel.family.stub

import com.jaltarel.family.data.Api
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** The replacement's rules that the screen tests do not reach: kinship terms and the occasions window. */
class FamilyServerTest {
    private val server = FamilyServer().start()
    private val today = LocalDate.now()
    private lateinit var ids: Map<String, Int>

    // Whole multiples of four years, so a 29 February stays a real date.
    private fun born(yearsAgo: Long, inDays: Long) = today.plusDays(inDays).minusYears(yearsAgo)

    @Before
    fun setUp() = runBlocking {
        Api.base = server.url
        Api.token = Api.register("مدير", "admin@example.com", "secret", "").first
        Api.createQayd(JSONObject("""{
          "person": {"first_name": "سالم", "gender": "M", "birth_date": "${born(28, 10)}",
            "spouses": [{"first_name": "هند", "gender": "F", "marriage_date": "${born(8, 20)}",
              "children": [{"first_name": "ليلى", "gender": "F", "birth_date": "${born(4, 3)}"}]}]},
          "father": {"first_name": "خالد", "gender": "M"},
          "mother": {"first_name": "منى", "gender": "F", "birth_date": "${born(60, 40)}"},
          "ancestors": [{"first_name": "محمود", "gender": "M"}, {"first_name": "عبدالله", "gender": "M"}],
          "maternal_ancestors": [{"first_name": "حسن", "gender": "M"}],
          "siblings": [{"first_name": "سارة", "gender": "F", "children": [{"first_name": "يوسف", "gender": "M"}]},
            {"first_name": "فؤاد", "gender": "M", "birth_date": "${born(32, 5)}", "death_date": "2020-01-01"}],
          "paternal_relatives": [{"first_name": "عمر", "gender": "M", "children": [{"first_name": "زياد", "gender": "M"}]},
            {"first_name": "نادية", "gender": "F"}],
          "maternal_relatives": [{"first_name": "طارق", "gender": "M", "children": [{"first_name": "ريم", "gender": "F"}]},
            {"first_name": "سلمى", "gender": "F"}]
        }"""))
        ids = Api.tree().persons.associate { it.displayName to it.id }
    }

    @After
    fun tearDown() = server.stop()

    private fun kinship(a: String, b: String) = runBlocking { Api.kinship(ids.getValue(a), ids.getValue(b)) }

    @Test
    fun kinshipTermsFollowSideAndGender() {
        val ofSalem = mapOf(
            "عمر" to "عم", "نادية" to "عمة", "طارق" to "خال", "سلمى" to "خالة",
            "زياد" to "ابن عم", "ريم" to "ابنة خال", "سارة" to "أخت", "فؤاد" to "أخ", "يوسف" to "ابن أخت",
            "خالد" to "أب", "منى" to "أم", "عبدالله" to "جد", "حسن" to "جد", "هند" to "زوجة", "ليلى" to "ابنة",
        )
        ofSalem.forEach { (b, term) -> assertEquals(b, term, kinship("سالم", b).term) }
        assertEquals("ابن أخ", kinship("عمر", "سالم").term)
        assertEquals("جدة", kinship("ليلى", "منى").term)
        assertEquals("حفيدة", kinship("محمود", "ليلى").term)

        val cousin = kinship("سالم", "زياد")
        assertEquals(4, cousin.degree)
        assertEquals(listOf("سالم", "خالد", "محمود", "عمر", "زياد"), cousin.path)
    }

    @Test
    fun occasionsListTheLivingWithinTheWindowSoonestFirst() = runBlocking {
        // منى's birthday is 40 days away and فؤاد is dead: neither is listed.
        val got = Api.occasions(30)
        assertEquals(
            listOf(
                listOf("birthday", "ليلى", 3, 4),
                listOf("birthday", "سالم", 10, 28),
                listOf("marriage_anniversary", "سالم وهند", 20, 8),
            ),
            got.map { listOf(it.kind, it.personName, it.inDays, it.turning) },
        )
        assertEquals(today.plusDays(3).toString(), got.first().date)
    }
}
