/*
 * Runs the sign-in screen through the real activity against the server replacement. With no
 * accounts, the first registration needs no invite code and reaches the start screen. With an
 * admin already registered, a wrong password shows the server's message and a corrected retry gets
 * in.
 */
package com.jaltarel.family

import android.graphics.Bitmap
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : AppTest() {
    /** Also the README's start: saves what the first screen shows to target/screenshots/start.png. */
    @Test
    fun firstAdminRegistersWithoutInviteCode() {
        // This hint appears only after bootstrapStatus reports that no account exists.
        waitFor("أول حساب", substring = true)
        val bitmap = screen()
        val out = File("target/screenshots/start.png")
        out.parentFile.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen -> ${out.absolutePath}")

        type("الاسم", "مدير")
        type("البريد الإلكتروني", "admin@example.com")
        type("كلمة المرور", "secret")
        click("إنشاء الحساب")
        waitFor("ابدأ من تبويب «القيد»", substring = true)
    }
}

class SignInTest : AppTest() {
    override fun prepare() { admin() }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        waitFor("معك رمز دعوة؟ أنشئ حسابًا")
        signIn(password = "wrong")
        waitFor("البريد أو كلمة المرور غير صحيحة")
        rule.onNodeWithText("كلمة المرور").performTextClearance()
        // performTextInput appends, and only the password field was cleared, so the email field
        // still holds the earlier address.
        signIn(email = "", password = "secret")
        waitFor("ابدأ من تبويب «القيد»", substring = true)
    }
}
