/*
 * Drives the Qayd, Occasions, More and My data screens. Each test starts from an admin whose
 * family is سالم (with a phone number) and his sister ليلى. Results are checked through what the
 * screens show, except one registration that is made directly through Api with the invite code
 * read off the screen.
 */
package com.jaltarel.family

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.jaltarel.family.data.Api
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Qayd, Occasions, More and My data screens, against one family of the signed-in admin. */
class ScreensTest : AppTest() {
    override fun prepare() {
        admin()
        // Three days ahead and eight years back from today, so ليلى falls inside the occasions
        // window and turns 8 whenever the test runs.
        val birthday = LocalDate.now().plusDays(3).minusYears(8)
        qayd("""{"person": {"first_name": "سالم", "gender": "M", "phone": "0100"},
            "siblings": [{"first_name": "ليلى", "gender": "F", "birth_date": "$birthday"}]}""")
    }

    /**
     * Scrolls the node into view before clicking, for buttons low on a long form.
     */
    private fun press(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun qaydWarnsOfALikelyDuplicateOfEachRecordThenSendsAndTheRecordIsInTheTree() {
        signIn()
        waitFor("القيد")
        click("القيد")
        type("اسم الشخص", "سالم")
        type("اسم الأب", "خالد")
        press("حفظ القيد")
        // The first save finds the stored سالم and only warns; pressing again sends the record
        // anyway.
        waitFor("يوجد في الشجرة من يشبه هذا الشخص", substring = true)
        press("حفظ القيد")
        waitFor("تم إنشاء القيد العائلي بنجاح", substring = true)
        // A second record in the same visit, named like a stored person, is checked again.
        rule.onNodeWithText("سالم").performTextReplacement("خالد")
        press("حفظ القيد")
        waitFor("يشبه هذا الشخص: خالد", substring = true)
        click("الشجرة")
        rule.onNodeWithText("ابحث عن فرد بالاسم (RTL)").performTextInput("خالد")
        waitFor("خالد")
    }

    @Test
    fun aNearBirthdayIsListedAndOpensTheCard() {
        signIn()
        waitFor("المناسبات")
        click("المناسبات")
        waitFor("عيد ميلاد — ليلى")
        // The age comes from the year difference between the occasion and the birth date: 8 here.
        waitFor("يتم 8 عامًا", substring = true)
        click("عيد ميلاد — ليلى")
        waitFor("بطاقة شخص")
        waitFor("ليلى")
    }

    @Test
    fun anInviteCodeFromMoreLetsANewUserRegister() {
        signIn()
        waitFor("المزيد")
        click("المزيد")
        waitFor("دعوة عضو جديد")
        // Requiring a click action picks the role choice with this text.
        rule.onNode(hasText("مدير") and hasClickAction()).performClick()
        click("إنشاء رمز دعوة")
        waitFor("رمز الدعوة:", substring = true)
        // The code is the text after ": " on the displayed line.
        val code = rule.onNodeWithText("رمز الدعوة:", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].single().text.substringAfter(": ")
        val (_, user) = api { Api.register("بدر", "badr@example.com", "secret", code) }
        // The new user gets the role chosen on screen before the code was made.
        assertEquals("admin", user.role)
    }

    @Test
    fun myDataIsSavedAndReadBack() {
        signIn()
        waitFor("المزيد")
        click("المزيد")
        waitFor("بياناتي")
        click("بياناتي")
        waitFor("0100")
        // The field is prefilled with the phone number set in prepare.
        rule.onNodeWithText("0100").performTextReplacement("0111")
        press("حفظ")
        waitFor("تم الحفظ بنجاح")
        // Leaving and reopening makes the screen load the value again from the server.
        back()
        waitFor("بياناتي")
        click("بياناتي")
        waitFor("0111")
    }
}
