/*
 * Lets the user pick two people by searching, then calls Api.kinship for that pair and shows the
 * returned term, degree and path on a card. KinshipScreen holds the two picks, the last result, a
 * busy flag and an error message. Each PersonPicker keeps its own query text and hit list and
 * reports a choice through its callback. Changing either pick clears the result. Both the kinship
 * call and the search call check, when they return, that the inputs they started with are still
 * current before writing state.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jaltarel.family.data.Api
import com.jaltarel.family.data.KinshipResult
import com.jaltarel.family.data.SearchHit

import kotlinx.coroutines.launch

/** Picks two people and shows the kinship term, degree and path between them. */
@Composable
fun KinshipScreen(onBack: () -> Unit) {
    // a and b start as null, and the compute button stays disabled until both are set.
    var a by remember { mutableStateOf<SearchHit?>(null) }
    var b by remember { mutableStateOf<SearchHit?>(null) }
    // result is cleared whenever either pick changes, so the card only ever describes the pair now
    // selected.
    var result by remember { mutableStateOf<KinshipResult?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Text("حاسبة القرابة", style = MaterialTheme.typography.titleLarge)
        }
        Text("اختر شخصين لمعرفة صلة القرابة بينهما ودرجتها ومسارها في الشجرة",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium)

        Spacer(Modifier.height(12.dp))
        // Setting result to null here is what hides an answer computed for the previous pair.
        PersonPicker("الشخص الأول", a) { a = it; result = null }
        Spacer(Modifier.height(12.dp))
        PersonPicker("الشخص الثاني", b) { b = it; result = null }

        Spacer(Modifier.height(16.dp))
        // Requiring !busy disables the button while a request is running.
        val canCompute = a != null && b != null && !busy
        Button(onClick = {
            val pa = a ?: return@Button
            val pb = b ?: return@Button
            busy = true; error = null
            scope.launch {
                // The reply is kept only if a and b still equal the pair captured at the click. If
                // the user switched a pick in the meantime, the result is dropped rather than
                // shown under the wrong names. Any failure sets the fixed error message, and busy
                // is reset after either outcome.
                runCatching { Api.kinship(pa.id, pb.id) }
                    .onSuccess { if (a == pa && b == pb) result = it }
                    .onFailure { error = "تعذّر حساب القرابة" }
                busy = false
            }
        }, enabled = canCompute, modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Navy, contentColor = Color.White)) {
            // While busy, the spinner takes the place of the button label.
            if (busy) CircularProgressIndicator(Modifier.height(22.dp), color = Gold)
            else Text("احسب القرابة", fontWeight = FontWeight.Bold)
        }

        // error is cleared only when a new request starts, not when the picks change.
        error?.let { Spacer(Modifier.height(8.dp)); Text(it, color = MaterialTheme.colorScheme.error) }

        result?.let { r ->
            Spacer(Modifier.height(16.dp))
            Card(Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The names come from the current a and b, with b named first and a second,
                    // matching the order of ids passed to Api.kinship.
                    Text("${b?.displayName} هو/هي «${r.term}» لـ ${a?.displayName}",
                        style = MaterialTheme.typography.titleLarge,
                        color = GoldDark, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center)
                    // A degree of zero or less leaves the degree line out.
                    if (r.degree > 0) {
                        Spacer(Modifier.height(6.dp))
                        Text("الدرجة: ${r.degree}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge)
                    }
                    // An empty path hides this line; otherwise the entries are joined by an arrow,
                    // so ["x","y","z"] shows as x ← y ← z.
                    if (r.path.isNotEmpty()) {
                        Spacer(Modifier.height(10.dp))
                        Text("المسار: " + r.path.joinToString(" ← "),
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }
}

@Composable
private fun PersonPicker(label: String, selected: SearchHit?, onSelect: (SearchHit) -> Unit) {
    // Each picker instance remembers its own query and hits, so the two pickers search
    // independently.
    var query by remember { mutableStateOf("") }
    var hits by remember { mutableStateOf<List<SearchHit>>(emptyList()) }
    val scope = rememberCoroutineScope()

    Column {
        // When a person is selected and nothing is typed, the field shows that person's name; any
        // typing replaces it with the query.
        OutlinedTextField(
            value = if (selected != null && query.isEmpty()) selected.displayName else query,
            onValueChange = {
                query = it
                if (it.length >= 2) scope.launch {
                    // Searching starts at two characters, and shorter text clears the list. A
                    // reply is applied only if query still equals the text it was sent for, so a
                    // slow answer to an older keystroke cannot overwrite newer hits. Failed
                    // searches are ignored.
                    runCatching { Api.search(it) }.onSuccess { found -> if (query == it) hits = found }
                } else hits = emptyList()
            },
            label = { Text(label) },
            singleLine = true, modifier = Modifier.fillMaxWidth())

        // The suggestion card appears only while there are hits.
        if (hits.isNotEmpty()) {
            Card(Modifier.fillMaxWidth().padding(top = 4.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                // The list has a fixed height of 180 dp and scrolls within it.
                LazyColumn(Modifier.height(180.dp)) {
                    // Choosing a hit reports it, then clears query and hits. This closes the list
                    // and makes the field fall back to showing the chosen name.
                    items(hits) { hit ->
                        TextButton(onClick = { onSelect(hit); query = ""; hits = emptyList() },
                            modifier = Modifier.fillMaxWidth()) {
                            // Each hit shows its generation beside its display name.
                            Text("${hit.displayName}  (الجيل ${hit.generation})",
                                modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        }
    }
}
