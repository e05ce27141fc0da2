package com.jaltarel.family

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.lifecycle.lifecycleScope
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.User
import com.jaltarel.family.ui.ChatListScreen
import com.jaltarel.family.ui.ChatThreadScreen
import com.jaltarel.family.ui.JaltarelTheme
import com.jaltarel.family.ui.KinshipScreen
import com.jaltarel.family.ui.MoreScreen
import com.jaltarel.family.ui.MyDataScreen
import com.jaltarel.family.ui.OccasionsScreen
import com.jaltarel.family.ui.PersonScreen
import com.jaltarel.family.ui.QaydScreen
import com.jaltarel.family.ui.Route
import com.jaltarel.family.ui.SignInScreen
import com.jaltarel.family.ui.Tab
import com.jaltarel.family.ui.TreeScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            JaltarelTheme {
                var user by remember { mutableStateOf<User?>(null) }
                val u = user
                if (u == null) SignInScreen { user = it; registerForPush() } else AppShell(u)
            }
        }
    }

    /** Sends this device's push token to the server and asks once for the right to notify. */
    private fun registerForPush() {
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        // FCM may be out of reach: a failure to get the token is ignored, like other background failures.
        runCatching {
            FirebaseApp.initializeApp(this)
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                lifecycleScope.launch { runCatching { Api.registerPushToken(token) } }
            }
        }
    }
}

private val tabs = listOf(
    Tab("الشجرة", Icons.Filled.AccountTree, Route.Tree),
    Tab("القيد", Icons.Filled.EditNote, Route.Qayd),
    Tab("المناسبات", Icons.Filled.Event, Route.Occasions),
    Tab("الشات", Icons.Filled.Chat, Route.ChatList),
    Tab("المزيد", Icons.Filled.Menu, Route.More),
)

/** Bottom bar of the tabs; routes opened from a tab stack above it and system back pops them. */
@Composable
private fun AppShell(user: User) {
    var tab by remember { mutableStateOf<Route>(Route.Tree) }
    val stack = remember { mutableStateListOf<Route>() }
    val pop: () -> Unit = { stack.removeAt(stack.lastIndex) }
    val open: (Route) -> Unit = { stack.add(it) }
    BackHandler(enabled = stack.isNotEmpty(), onBack = pop)
    var unread by remember { mutableIntStateOf(0) }
    // Refreshed like the chat list, every 15 seconds.
    LaunchedEffect(Unit) { while (true) { runCatching { Api.unreadCount() }.onSuccess { unread = it }; delay(15_000) } }

    Scaffold(bottomBar = {
        NavigationBar {
            tabs.forEach { t ->
                val badge = t.route == Route.ChatList && unread > 0
                NavigationBarItem(selected = tab == t.route, onClick = { tab = t.route; stack.clear() },
                    icon = {
                        if (badge) BadgedBox(badge = { Badge { Text("$unread") } }) { Icon(t.icon, null) }
                        else Icon(t.icon, null)
                    }, label = { Text(t.label) },
                    // Under a label the icon's semantics are cleared, so the count is told here.
                    modifier = Modifier.semantics { if (badge) stateDescription = "$unread غير مقروءة" })
            }
        }
    }) { padding ->
        Box(Modifier.padding(padding)) {
            when (val r = stack.lastOrNull() ?: tab) {
                Route.Tree -> TreeScreen(onPerson = { open(Route.Person(it)) }, onKinship = { open(Route.Kinship) })
                is Route.Person -> PersonScreen(r.personId, onBack = pop, onPerson = { open(Route.Person(it)) })
                Route.Kinship -> KinshipScreen(onBack = pop)
                Route.ChatList -> ChatListScreen(onOpen = { id, title -> open(Route.ChatThread(id, title)) })
                is Route.ChatThread -> ChatThreadScreen(r.conversationId, r.title, user.id, onBack = pop)
                Route.Qayd -> QaydScreen()
                Route.Occasions -> OccasionsScreen(onPerson = { open(Route.Person(it)) })
                Route.More -> MoreScreen(onMyData = { open(Route.MyData) })
                Route.MyData -> MyDataScreen(onBack = pop)
            }
        }
    }
}
