/*
 * Draws one chat message from a fixed list as a lazy-list row, picked by index, in a rounded
 * bubble. Whether the sender id equals myUserId decides the bubble color, the text color, the side
 * of the row and whether a sender label is shown.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.family.data.ChatMessage

class ChatMessageItem(

    private val items: List<ChatMessage>,

    private val myUserId: Int

) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within the list's range, or this lookup throws.
        val m = items[index]
        // A message counts as the user's own only when senderId equals myUserId exactly.
        val mine = m.senderId == myUserId

        // Own messages are placed at the start of the row and others at the end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (mine) Arrangement.Start else Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The bubble takes 78% of the row width, so in a 100 dp row it is 78 dp wide and the
            // arrangement moves it within the remaining 22 dp.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.78f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (mine) Navy else MaterialTheme.colorScheme.surfaceVariant)
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The sender's name is shown only on other people's messages.
                if (!mine) {
                    Text(
                        m.senderName,
                        color = GoldDark,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
                // Own messages get white text on the Navy bubble; others get onSurface text on
                // surfaceVariant.
                Text(
                    m.body,
                    color = if (mine) Color.White else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

}
