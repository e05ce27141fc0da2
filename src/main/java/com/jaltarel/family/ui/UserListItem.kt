/*
 * Draws one selectable row for the user at index i of items, with a checkbox, the name and an
 * optional second name. Taps on the row and checkbox changes both edit the shared selected set of
 * user ids, and that same set decides whether the box is checked.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jaltarel.family.data.ChatUser

internal class UserListItem(
    private val items: List<ChatUser>,
    private val selected: MutableState<Set<Int>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this throws.
        val u = items[i]
        Row(
            Modifier
                .fillMaxWidth()
                .clickable {
                    // A tap anywhere on the row flips membership; a new set is assigned rather
                    // than changed in place, so the state change is observed and the row redraws.
                    selected.value =
                        if (u.id in selected.value) selected.value - u.id else selected.value + u.id
                }
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onCheckedChange adds or removes by the new value, and set semantics make a repeated
            // add or remove harmless.
            Checkbox(
                checked = u.id in selected.value,
                onCheckedChange = { checked ->
                    selected.value = if (checked) selected.value + u.id else selected.value - u.id
                },
            )
            Column {
                // The name uses the larger style, and personName below it is smaller and muted.
                Text(u.name, style = MaterialTheme.typography.bodyLarge)
                // The second line shows only when present.
                if (u.personName != null) {
                    Text(
                        u.personName,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
