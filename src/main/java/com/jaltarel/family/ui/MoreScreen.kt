package com.jaltarel.family.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.User
import kotlinx.coroutines.launch

/** The signed-in account, the way to "my data", and for an admin the invite codes. */
@Composable
fun MoreScreen(onMyData: () -> Unit) {
    var user by remember { mutableStateOf<User?>(null) }
    val inviteRole = remember { mutableStateOf("member") }
    val inviteCode = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) { runCatching { Api.me() }.onSuccess { user = it } }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("المزيد", style = MaterialTheme.typography.titleLarge)
        val u = user ?: return@Column
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
            Column(Modifier.padding(16.dp)) {
                Text(u.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(u.email, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(listOfNotNull(if (u.role == "admin") "مدير" else "عضو", u.branch?.let { "فرع $it" }).joinToString(" — "))
            }
        }
        OutlinedButton(onClick = onMyData, modifier = Modifier.fillMaxWidth()) { Text("بياناتي") }

        if (u.role == "admin") Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("دعوة عضو جديد", fontWeight = FontWeight.Bold, color = GoldDark)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = inviteRole.value == "member", onClick = { inviteRole.value = "member" }, label = { Text("عضو") })
                    FilterChip(selected = inviteRole.value == "admin", onClick = { inviteRole.value = "admin" }, label = { Text("مدير") })
                }
                Button(onClick = { scope.launch { requestInvite(u, inviteRole, inviteCode) } },
                    colors = ButtonDefaults.buttonColors(containerColor = Navy, contentColor = Color.White)) {
                    Text("إنشاء رمز دعوة")
                }
                if (inviteCode.value.isNotEmpty()) SelectionContainer { Text("رمز الدعوة: ${inviteCode.value}", fontWeight = FontWeight.Bold) }
            }
        }
    }
}
