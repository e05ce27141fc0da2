/*
 * Shows one person's detail card. A launched effect loads the person's details for personId into
 * remembered state. The body then shows either an error message, a spinner, or a scrolling column.
 * That column holds a header card of labelled fields built with InfoRow, one card per relation
 * group built with RelationSection, and an events card. The detail and error pair is the only
 * shared state, and both are cleared together whenever the id changes. Tapping a relative passes
 * that relative's id to onPerson, and the back button calls onBack.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.MiniPerson
import com.jaltarel.family.data.PersonDetail

/**
 * personId drives the load. onPerson receives the id of a tapped relative, and what happens next
 * is up to the caller.
 */
@Composable
fun PersonScreen(personId: Int, onBack: () -> Unit, onPerson: (Int) -> Unit) {
    // A null detail means still loading, unless error is set. These values are remembered without
    // a key, so the effect below must reset them for each new id.
    var detail by remember { mutableStateOf<PersonDetail?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // The effect is keyed on personId, so a new id cancels the running load and starts a fresh
    // one. Clearing both values first makes the spinner appear instead of the previous person's
    // card while the new data arrives.
    LaunchedEffect(personId) {
        detail = null
        error = null
        try {
            detail = Api.person(personId)
        } catch (t: Throwable) {
            error = "تعذّر تحميل بطاقة الشخص"
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "عودة") }
            Text("بطاقة شخص", style = MaterialTheme.typography.titleLarge)
        }
        Box(Modifier.fillMaxSize()) {
            // The order matters. After a failure detail is still null, so testing detail first
            // would leave the spinner up forever.
            when {
                error != null -> Text(error!!, modifier = Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.error)
                detail == null -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.secondary)
                else -> {
                    // The delegated state properties cannot be smart-cast, so the value is copied
                    // into a local once and used from there.
                    val d = detail!!
                    val p = d.person
                    Column(
                        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Header card
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                        ) {
                            Column(Modifier.padding(16.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The tint checks for the exact string "F". Any other gender
                                    // value, including null, gets Navy.
                                    Icon(
                                        Icons.Filled.Person, contentDescription = null,
                                        modifier = Modifier.size(44.dp),
                                        tint = if (p.gender == "F") GoldDark else Navy
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    Column {
                                        // A blank displayName falls back to fullName. The second
                                        // line appears only when fullName is non-blank and differs
                                        // from displayName. For example, "Ali" with "Ali Hassan"
                                        // shows both, while two equal names show once.
                                        Text(p.displayName.ifBlank { p.fullName }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                                        if (p.fullName.isNotBlank() && p.fullName != p.displayName) {
                                            Text(p.fullName, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                        }
                                    }
                                }
                                Spacer(Modifier.height(10.dp))
                                // A blank firstName is turned into null so that listOfNotNull
                                // drops it. The other parts are dropped only when null. For
                                // example, firstName "" with fatherName "Omar" and the rest null
                                // gives "Omar".
                                InfoRow("سلسلة الاسم", listOfNotNull(p.firstName.ifBlank { null }, p.fatherName, p.grandfatherName, p.greatGrandfatherName).joinToString(" "))
                                InfoRow("الأم وسلسلتها", listOfNotNull(p.motherName, p.motherFatherName, p.motherGrandfatherName, p.motherGreatGrandfatherName).joinToString(" "))
                                // Present parts are joined with a dash. If all are null the result
                                // is an empty string, and InfoRow then hides the row.
                                InfoRow("الميلاد", listOfNotNull(p.birthDate, p.birthPlace, p.birthGovernorate).joinToString(" — "))
                                InfoRow("الوفاة", listOfNotNull(p.deathDate, p.deathPlace).joinToString(" — "))
                                InfoRow("الإقامة", p.residence)
                                InfoRow("المهنة", p.occupation)
                                InfoRow("الديانة", p.religion)
                                InfoRow("الحالة الاجتماعية", p.maritalStatus)
                                InfoRow("الفرع", p.branch)
                                InfoRow("التليفون", p.phone)
                                InfoRow("واتساب", p.whatsapp)
                                InfoRow("البريد", p.email)
                                InfoRow("العنوان", p.address)
                                InfoRow("نبذة", p.bio)
                                // The photo count row appears only when the count is above zero.
                                if (d.mediaCount > 0) InfoRow("الصور", "${d.mediaCount} صورة")
                            }
                        }

                        // A nullable single parent is wrapped into a zero- or one-item list.
                        // RelationSection then skips the card when that parent is absent.
                        RelationSection("الأب", listOfNotNull(d.father), onPerson)
                        RelationSection("الأم", listOfNotNull(d.mother), onPerson)
                        // The section title depends on the same "F" check as the header icon.
                        RelationSection(if (p.gender == "F") "الزوج" else "الزوجات", d.spouses, onPerson)
                        RelationSection("الأبناء", d.children, onPerson)
                        RelationSection("الإخوة", d.siblings, onPerson)

                        // The events card is left out when there are no events. Each line joins
                        // title, date and place, dropping whichever of them are null.
                        if (d.events.isNotEmpty()) {
                            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                                Column(Modifier.padding(16.dp)) {
                                    Text("أحداث", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                                    d.events.forEach { ev ->
                                        Spacer(Modifier.height(6.dp))
                                        Text(listOfNotNull(ev.title, ev.eventDate, ev.place).joinToString(" — "), style = MaterialTheme.typography.bodyMedium)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders nothing for a null or blank value. Callers can therefore pass raw fields or joined
 * strings without checking them first.
 */
@Composable
private fun InfoRow(label: String, value: String?) {
    if (value.isNullOrBlank()) return
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text("$label: ", fontWeight = FontWeight.Bold, color = GoldDark, style = MaterialTheme.typography.bodyMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * An empty list renders nothing. Each person gets a name line plus a full-width button that calls
 * onPerson with that person's id.
 */
@Composable
private fun RelationSection(title: String, people: List<MiniPerson>, onPerson: (Int) -> Unit) {
    if (people.isEmpty()) return
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            people.forEach { mp ->
                Spacer(Modifier.height(6.dp))
                // This uses the same displayName-then-fullName fallback as the header. The result
                // is used both as the visible name and inside the button label.
                val name = mp.displayName.ifBlank { mp.fullName }
                Text(name, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.primary, modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp))
                TextButton(onClick = { onPerson(mp.id) }, modifier = Modifier.fillMaxWidth()) { Text("عرض بطاقة $name", modifier = Modifier.fillMaxWidth()) }
            }
        }
    }
}
