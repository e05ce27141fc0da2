/*
 * Shows a form that either signs a user in or registers a new account, and passes the resulting
 * user to onSignedIn. On first composition it asks Api.bootstrapStatus whether any account exists.
 * If none does, it switches to register mode, hides the invite-code field and removes the mode
 * toggle, so the first account can only be registered. Pressing the button runs Api.register or
 * Api.login in a coroutine tied to this composition. It stores the returned token in Api.token,
 * then calls onSignedIn, and turns failures into a message below the button.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.ApiException
import com.jaltarel.family.data.User
import kotlinx.coroutines.launch

/** Sign-in and register form; onSignedIn gets the user once Api.token holds the session. */
@Composable
fun SignInScreen(onSignedIn: (User) -> Unit) {
    // False means login mode; the bottom text button flips it, and a positive bootstrap check sets
    // it to true.
    var register by remember { mutableStateOf(false) }
    // True while no account exists: the first account is made without an invite code.
    var needsAdmin by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var inviteCode by remember { mutableStateOf("") }
    // Set before the request is launched and cleared after either outcome, so the button stays
    // disabled and shows a spinner while a request is in flight.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Runs once when the screen enters composition. A failed check is swallowed by runCatching and
    // leaves needsAdmin false, so the ordinary login form shows.
    LaunchedEffect(Unit) {
        runCatching { Api.bootstrapStatus() }.onSuccess { needsAdmin = it; if (it) register = true }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("شجرة العائلة", style = MaterialTheme.typography.headlineMedium, color = GoldDark, fontWeight = FontWeight.Bold)
        Text(if (register) "إنشاء حساب" else "تسجيل الدخول", style = MaterialTheme.typography.titleLarge)
        if (needsAdmin) Text("لا يوجد أي حساب بعد: أول حساب يُنشأ يصبح مدير العائلة ولا يحتاج رمز دعوة",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        if (register) OutlinedTextField(name, { name = it }, label = { Text("الاسم") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(email, { email = it }, label = { Text("البريد الإلكتروني") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(password, { password = it }, label = { Text("كلمة المرور") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
        // An invite code is asked for only when registering while an account already exists. For
        // the very first account needsCode is false, and register sends inviteCode.trim(), which
        // is the untouched empty field.
        val needsCode = register && !needsAdmin
        if (needsCode) OutlinedTextField(inviteCode, { inviteCode = it }, label = { Text("رمز الدعوة") }, singleLine = true, modifier = Modifier.fillMaxWidth())

        // The password is checked with isNotEmpty rather than isNotBlank, because it is sent
        // untrimmed, so a password of spaces still enables the button. Name and code count only in
        // the modes that show their fields.
        val filled = email.isNotBlank() && password.isNotEmpty() &&
            (!register || name.isNotBlank()) && (!needsCode || inviteCode.isNotBlank())
        Button(onClick = {
            busy = true; error = null
            scope.launch {
                try {
                    // Name, email and code are trimmed before sending; the password goes exactly
                    // as typed.
                    val (token, user) = if (register) Api.register(name.trim(), email.trim(), password, inviteCode.trim())
                        else Api.login(email.trim(), password)
                    // Stored before onSignedIn, so whatever screen follows already calls Api with
                    // the new session.
                    Api.token = token
                    onSignedIn(user)
                } catch (e: ApiException) {
                    // An ApiException shows the server's own message; any other exception shows a
                    // fixed could-not-reach-the-server text.
                    error = e.message
                } catch (e: Exception) {
                    error = "تعذّر الاتصال بالخادم"
                }
                // Reached after success and after both catch branches, so the button is enabled
                // again in every case.
                busy = false
            }
        }, enabled = filled && !busy, modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Navy, contentColor = Color.White)) {
            if (busy) CircularProgressIndicator(Modifier.height(22.dp), color = Gold)
            else Text(if (register) "إنشاء الحساب" else "دخول", fontWeight = FontWeight.Bold)
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Hidden while no account exists. Switching modes clears a stale error but keeps whatever
        // was typed.
        if (!needsAdmin) TextButton(onClick = { register = !register; error = null }) {
            Text(if (register) "لديك حساب؟ سجّل الدخول" else "معك رمز دعوة؟ أنشئ حسابًا")
        }
    }
}
