/*
 * Tests the Qayd form's rules without any screen. PersonFormState and UnitFormState become JSON
 * that drops blank persons and blank fields and trims the rest. submitQayd reports each kind of
 * failure through its message, error and busy states.
 */
package com.jaltarel.family.ui

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.jaltarel.family.data.Api
import com.jaltarel.family.stub.FamilyServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QaydRulesTest {
    private fun person(name: String, birth: String = "") = PersonFormState().apply { this.name = name; birthDate = birth }

    @Test
    fun blankRowsAndBlankKeysAreLeftOut() {
        val p = person("  سالم ", " 1990-01-02 ").apply { gender = "M" }
        // Name and date are trimmed, and fields left unset produce no key at all.
        assertEquals("""{"first_name":"سالم","gender":"M","birth_date":"1990-01-02"}""", p.toJson().toString())

        val unit = UnitFormState().apply {
            person.name = "سالم"
            spouses += SpouseFormState().apply { person.name = "هند"; children += person(""); children += person("ليلى") }
            spouses += SpouseFormState().apply { person.name = "منى"; marriageDate = " 2001 "; children += person(" ") }
            children += person("")
        }
        val json = unit.toJson()
        // The unit's only child has an empty name, so the key is left out rather than sent as an
        // empty array.
        assertFalse(json.has("children"))
        val spouses = json.getJSONArray("spouses")
        assertFalse(spouses.getJSONObject(0).has("marriage_date"))
        // Of هند's two children, only ليلى has a name.
        assertEquals(1, spouses.getJSONObject(0).getJSONArray("children").length())
        assertEquals("2001", spouses.getJSONObject(1).getString("marriage_date"))
        // A name of a single space is blank after trimming, so this spouse has no children key.
        assertFalse(spouses.getJSONObject(1).has("children"))
    }

    @Test
    fun submitQaydShowsTheServersMessageOrAGenericOne() {
        val server = FamilyServer().start()
        val message = mutableStateOf("")
        val isError = mutableStateOf(false)
        // Starts true, as if a save were in progress; both failure paths must set it back to
        // false.
        val busy = mutableStateOf(true)
        fun submit() = runBlocking {
            submitQayd(UnitFormState().apply { person.name = "سالم" }, PersonFormState(), PersonFormState(),
                mutableStateListOf(), mutableStateListOf(), mutableStateListOf(), mutableStateListOf(), mutableStateListOf(),
                mutableStateOf(""), message, isError, busy)
        }
        try {
            Api.base = server.url
            // Without a token the server refuses, and its own message is shown unchanged.
            Api.token = null
            submit()
            assertEquals("يلزم تسجيل الدخول", message.value)
            assertTrue(isError.value)
            assertFalse(busy.value)
        } finally {
            server.stop()
        }
        busy.value = true
        // With the server stopped the request fails to connect, which is not an ApiException, so
        // the generic text is shown instead.
        submit()  // the server is gone: not an ApiException
        assertEquals("تعذّر إنشاء القيد، حاول مرة أخرى", message.value)
        assertTrue(isError.value)
        assertFalse(busy.value)
    }
}
