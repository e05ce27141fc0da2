package com.jaltarel.family.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.PersonFull
import kotlinx.coroutines.launch

/** The contact details of the signed-in user's own person, with who may see each of them. */
@Composable
fun MyDataScreen(onBack: () -> Unit) {
    val person = remember { mutableStateOf<PersonFull?>(null) }
    var loaded by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val phone = remember { mutableStateOf("") }
    val whatsapp = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val residence = remember { mutableStateOf("") }
    val phoneVisible = remember { mutableStateOf(false) }
    val whatsappVisible = remember { mutableStateOf(false) }
    val emailVisible = remember { mutableStateOf(false) }
    val addressVisible = remember { mutableStateOf(false) }
    val residenceVisible = remember { mutableStateOf(false) }
    val visibilityLevel = remember { mutableStateOf("members") }
    val message = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        runCatching { Api.myPerson() }.onSuccess { p ->
            person.value = p
            if (p != null) {
                phone.value = p.phone ?: ""; whatsapp.value = p.whatsapp ?: ""; email.value = p.email ?: ""
                address.value = p.address ?: ""; residence.value = p.residence ?: ""
                phoneVisible.value = p.phoneVisible; whatsappVisible.value = p.whatsappVisible
                emailVisible.value = p.emailVisible; addressVisible.value = p.addressVisible
                residenceVisible.value = p.residenceVisible; visibilityLevel.value = p.visibilityLevel
            }
            loaded = true
        }.onFailure { error = "تعذّر تحميل بياناتك" }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Text("بياناتي", style = MaterialTheme.typography.titleLarge)
        }
        when {
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            !loaded -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = MaterialTheme.colorScheme.secondary)
            person.value == null -> Text("لا يوجد شخص في الشجرة مرتبط بحسابك بعد",
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> {
                listOf(
                    Triple("التليفون", phone, phoneVisible), Triple("واتساب", whatsapp, whatsappVisible),
                    Triple("البريد", email, emailVisible), Triple("العنوان", address, addressVisible),
                    Triple("الإقامة", residence, residenceVisible),
                ).forEach { (label, value, visible) ->
                    OutlinedTextField(value.value, { value.value = it }, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Switch(visible.value, { visible.value = it })
                        Text("  ظاهر لأفراد العائلة", style = MaterialTheme.typography.bodyMedium)
                    }
                }
                Text("من يرى بياناتي")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = visibilityLevel.value == "members", onClick = { visibilityLevel.value = "members" }, label = { Text("أفراد العائلة") })
                    FilterChip(selected = visibilityLevel.value == "private", onClick = { visibilityLevel.value = "private" }, label = { Text("خاص") })
                }
                Button(onClick = {
                    busy.value = true; message.value = ""
                    scope.launch {
                        saveMyData(person, phone, whatsapp, email, address, residence, phoneVisible, whatsappVisible,
                            emailVisible, addressVisible, residenceVisible, visibilityLevel, message, busy)
                    }
                }, enabled = !busy.value, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Navy, contentColor = Color.White)) { Text("حفظ") }
                if (message.value.isNotEmpty()) Text(message.value)
            }
        }
    }
}
