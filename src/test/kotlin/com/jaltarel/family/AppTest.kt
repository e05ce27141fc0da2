package com.jaltarel.family

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jaltarel.family.data.Api
import com.jaltarel.family.stub.FamilyServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** MainActivity against a fresh server replacement; [prepare] fills the server before the app starts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
abstract class AppTest {
    val server = FamilyServer()

    @get:Rule(order = 0)
    val serverRule = object : ExternalResource() {
        override fun before() { server.start(); Api.base = server.url; Api.token = null; prepare() }
        override fun after() = server.stop()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    open fun prepare() {}

    fun <T> api(block: suspend () -> T): T = runBlocking { block() }

    /** The first account (the admin), signed in on Api. */
    fun admin() = api { Api.register("أحمد", "admin@example.com", "secret", "").also { Api.token = it.first } }

    /** A member invited by the admin (Api must hold the admin's token); Api.token stays the admin's. */
    fun member(name: String, email: String) = api { Api.register(name, email, "secret", Api.createInvite("member", null)) }

    fun qayd(json: String) = api { Api.createQayd(JSONObject(json)) }

    fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** What the window shows, drawn into a bitmap (in native graphics mode). */
    fun screen(): Bitmap = rule.runOnIdle {
        val view = rule.activity.window.decorView
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    fun signIn(email: String = "admin@example.com", password: String = "secret") {
        type("البريد الإلكتروني", email)
        type("كلمة المرور", password)
        click("دخول")
    }
}
