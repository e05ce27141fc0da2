/*
 * Builds the in-family chat screens in Compose: a conversation list, a dialog for starting a
 * conversation, and a single conversation thread. The list screen reloads conversations from Api
 * every 15 seconds. It shows an error, a spinner, an empty hint or the cards, and reports a tapped
 * card's id and title through onOpen. The dialog loads users, creates a one-to-one chat or a group
 * from the picked ids, and sends the new id and title back through the same onOpen path. The
 * thread screen reloads messages every 8 seconds and scrolls to the newest one when the count
 * changes. After a successful send it reloads at once.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.ChatMessage
import com.jaltarel.family.data.ChatUser
import com.jaltarel.family.data.Conversation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Chat list ─────────────────────────────────────────────────────────────────

/** Peer-to-peer chats and group chats, with a "+" to start a new conversation. */
@Composable
fun ChatListScreen(onOpen: (Int, String) -> Unit) {
    // null means no load has succeeded yet and selects the spinner branch below; an empty list
    // instead selects the empty-state hint.
    var convs by remember { mutableStateOf<List<Conversation>?>(null) }
    // Once set by a failed load, this stays set until a later load succeeds and clears it.
    var error by remember { mutableStateOf<String?>(null) }
    var showDialog by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Fires a background refresh without waiting for it to finish.
    fun load() { scope.launch { runCatching { Api.conversations() }
        .onSuccess { convs = it; error = null }.onFailure { error = "تعذّر تحميل المحادثات" } } }

    // Keyed on Unit, the loop starts once when the screen enters composition and is cancelled when
    // it leaves. load only launches a coroutine and does not suspend, so each 15 second delay
    // counts from the launch, not from the response.
    LaunchedEffect(Unit) { while (true) { load(); delay(15_000) } }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Text("الشات الداخلي", style = MaterialTheme.typography.titleLarge)
            Text(
                "محادثات فردية ومجموعات بين أعضاء العائلة فقط",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(12.dp))
            // error is checked first, so while the last load failed its message is shown instead of
            // any loaded list.
            when {
                error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
                convs == null -> CircularProgressIndicator(
                    Modifier.align(Alignment.CenterHorizontally),
                    color = MaterialTheme.colorScheme.secondary)
                convs!!.isEmpty() -> Text(
                    "لا توجد محادثات بعد — اضغط + لبدء محادثة",
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 40.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a card passes the conversation's id and title, the same pair the
                    // new-conversation dialog hands to onOpen.
                    items(convs!!) { c ->
                        Card(Modifier.fillMaxWidth().clickable { onOpen(c.id, c.title) },
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                            Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(c.title, fontWeight = FontWeight.Bold)
                                        if (c.isGroup) Badge {
                                            Text("مجموعة", Modifier.padding(horizontal = 6.dp))
                                        }
                                    }
                                    // A missing lastSender falls back to an empty string, so such
                                    // a preview line starts with ": ".
                                    if (c.lastMessage != null) Text(
                                        "${c.lastSender ?: ""}: ${c.lastMessage}", maxLines = 1,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall)
                                }
                                // The unread badge appears only for a positive count; zero shows
                                // nothing.
                                if (c.unread > 0) Badge { Text("${c.unread}", Modifier.padding(horizontal = 4.dp)) }
                            }
                        }
                    }
                }
            }
        }
        FloatingActionButton(
            onClick = { showDialog = true },
            modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
            containerColor = Navy, contentColor = Color.White) {
            Icon(Icons.Default.Add, null)
        }
    }

    // onCreated hides the dialog before calling onOpen, so the caller goes straight to the new
    // thread.
    if (showDialog) NewConversationDialog(
        onDismiss = { showDialog = false },
        onCreated = { id, title -> showDialog = false; onOpen(id, title) })
}

@Composable
private fun NewConversationDialog(onDismiss: () -> Unit, onCreated: (Int, String) -> Unit) {
    // If chatUsers fails, this stays empty, nothing can be picked, and the confirm button stays
    // disabled.
    var users by remember { mutableStateOf<List<ChatUser>>(emptyList()) }
    // The MutableState object itself is kept so it can be passed to UserListItem, while this
    // function reads and writes the same state through the delegated selected.
    val selectedState = remember { mutableStateOf(setOf<Int>()) }
    var selected by selectedState
    var title by remember { mutableStateOf("") }
    var creating by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The users are fetched once when the dialog opens, and a failure is ignored.
    LaunchedEffect(Unit) { runCatching { Api.chatUsers() }.onSuccess { users = it } }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("محادثة جديدة") },
        text = {
            Column {
                Text("اختر عضوًا واحدًا لمحادثة فردية، أو أكثر من عضو لإنشاء مجموعة",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(8.dp))
                // The group-name field appears only with two or more picks. Text typed there is
                // kept if the picks drop back to one, but it is then not used.
                if (selected.size > 1) {
                    OutlinedTextField(title, { title = it }, label = { Text("اسم المجموعة") }, singleLine = true,
                        modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(8.dp))
                }
                LazyColumn(Modifier.height(260.dp)) {
                    // UserListItem(users, selectedState) returns a function of the item scope and
                    // the index, which is invoked at once for row it.
                    items(users.size) { UserListItem(users, selectedState)(this, it) }
                }
            }
        },
        confirmButton = {
            TextButton(enabled = selected.isNotEmpty() && !creating, onClick = {
                creating = true
                scope.launch {
                    // The title is worked out before the request. A single pick uses that user's
                    // name. selected only ever holds ids taken from users, so first always
                    // finds a match.
                    val t = if (selected.size == 1)
                        users.first { it.id == selected.first() }.name
                        else title.ifBlank { "مجموعة جديدة" }
                    // creating was set before the launch, so the button disables immediately and a
                    // second tap cannot start another request. A failure resets it so the user can
                    // retry. On success it stays true while the dialog closes.
                    try {
                        // A one-to-one chat sends the single id with a null title. A group sends
                        // every picked id with t. For example, picks {4, 9} with a blank name send
                        // [4, 9] and the default group name.
                        val id = if (selected.size == 1) {
                            Api.createConversation(listOf(selected.first()), null)
                        } else Api.createConversation(selected.toList(), t)
                        onCreated(id, t)
                    } catch (_: Exception) { creating = false }
                }
            }) { Text("إنشاء") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("إلغاء") } },
    )
}

// ── Chat thread ───────────────────────────────────────────────────────────────

/** Messages of one conversation with a back arrow and a send box at the bottom. */
@Composable
fun ChatThreadScreen(conversationId: Int, title: String, myUserId: Int, onBack: () -> Unit) {
    // The list starts empty and is replaced only by a successful load, so a failed poll keeps the
    // messages already shown.
    var messages by remember { mutableStateOf(listOf<ChatMessage>()) }
    var input by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    suspend fun load() { runCatching { Api.messages(conversationId) }.onSuccess {
        messages = it
    } }

    // Keyed on conversationId, opening another conversation cancels this loop and starts a new
    // one. Here load suspends, so each 8 second delay counts from the end of the previous fetch.
    LaunchedEffect(conversationId) { while (true) { load(); delay(8_000) } }
    // Keyed on the size, the scroll runs only when a poll or send changes the message count, not
    // when a same-length list changes content. For example, going from 12 to 13 messages scrolls
    // to index 12.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1)
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)
                .padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.Default.ArrowBack, null) }
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp),
            state = listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // ChatMessageItem(messages, myUserId) returns a function of the item scope and the
            // index, which is invoked at once for row it.
            items(messages.size) { ChatMessageItem(messages, myUserId)(this, it) }
        }
        Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = input, onValueChange = { input = it },
                placeholder = { Text("اكتب رسالة…") }, modifier = Modifier.weight(1f), maxLines = 4)
            Spacer(Modifier.width(8.dp))
            // The button is enabled only when the input is not blank and no send is running, so
            // the trimmed body is never empty and taps cannot stack.
            IconButton(onClick = {
                val body = input.trim(); sending = true
                scope.launch {
                    // On success the input is cleared and messages are reloaded at once rather
                    // than at the next poll. On failure the typed text stays, and sending is reset
                    // in either case.
                    runCatching { Api.sendMessage(conversationId, body) }
                        .onSuccess { input = ""; load() }
                    sending = false
                }
            }, enabled = input.isNotBlank() && !sending) { Icon(Icons.Default.Send, null) }
        }
    }
}
