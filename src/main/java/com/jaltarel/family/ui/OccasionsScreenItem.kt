/*
 * Builds the content lambda a lazy list calls for each index: it looks up the occasion at that
 * index, draws a clickable card with an icon chosen by kind, a bold title and a subtitle, and
 * passes the tapped occasion to the callback. The index must lie within the given list, since the
 * lookup is plain list indexing.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jaltarel.family.data.Occasion

/** Card for one occasion in the list. */
@Composable
internal fun OccasionsScreenItem(items: List<Occasion>, onPerson: (Occasion) -> Unit): @Composable (LazyItemScope.(Int) -> Unit) = { ix ->
  val occasion = items[ix]
  Card(
    modifier = Modifier
      .fillMaxWidth()
      .clickable { onPerson(occasion) },
    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
  ) {
    Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
      // Kinds are matched as exact strings, so any other or unknown kind falls back to the
      // celebration icon.
      val icon = when (occasion.kind) {
        "birthday" -> Icons.Filled.Cake
        "marriage_anniversary" -> Icons.Filled.Favorite
        else -> Icons.Filled.Celebration
      }
      // The icon has no content description, so screen readers rely on the title text that
      // follows.
      Icon(icon, contentDescription = null, tint = GoldDark, modifier = Modifier.size(30.dp))
      Spacer(Modifier.width(10.dp))
      // The weight gives the text column all the row width left after the icon and spacer.
      Column(modifier = Modifier.weight(1f)) {
        Text("${occasion.label} — ${occasion.personName}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        val sub = buildString {
          append(occasion.date)
          // The age segment appears only when turning is non-null; for example, turning 30 adds a
          // segment saying the person turns 30 years.
          occasion.turning?.let { n -> append("  •  يتم $n عامًا") }
          append(
            when (occasion.inDays) {
              // Countdown wording: 0 says today, 1 says tomorrow, and any other value, for example
              // 5, reads as after 5 days.
              0 -> "  •  اليوم"
              1 -> "  •  غدًا"
              else -> "  •  بعد ${occasion.inDays} يوم"
            },
          )
        }
        Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
      }
    }
  }
}
