package com.jaltarel.family.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.Occasion

/** Birthdays and marriage anniversaries of the coming days; a tap opens the person's card. */
@Composable
fun OccasionsScreen(onPerson: (Int) -> Unit) {
    var list by remember { mutableStateOf<List<Occasion>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) { runCatching { Api.occasions() }.onSuccess { list = it }.onFailure { error = "تعذّر تحميل المناسبات" } }
    val occasions = list
    val item = OccasionsScreenItem(occasions.orEmpty()) { occasionPersonAction(onPerson, it)() }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text("المناسبات القادمة", style = MaterialTheme.typography.titleLarge)
        Text("أعياد الميلاد وذكريات الزواج في الأيام التسعين القادمة",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        when {
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            occasions == null -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = MaterialTheme.colorScheme.secondary)
            occasions.isEmpty() -> Text("لا توجد مناسبات قريبة", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) { items(occasions.size, itemContent = item) }
        }
    }
}
