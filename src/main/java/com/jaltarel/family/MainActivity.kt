package com.jaltarel.family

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
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jaltarel.family.data.User
import com.jaltarel.family.ui.ChatListScreen
import com.jaltarel.family.ui.ChatThreadScreen
import com.jaltarel.family.ui.JaltarelTheme
import com.jaltarel.family.ui.KinshipScreen
import com.jaltarel.family.ui.PersonScreen
import com.jaltarel.family.ui.Route
import com.jaltarel.family.ui.SignInScreen
import com.jaltarel.family.ui.Tab
import com.jaltarel.family.ui.TreeScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            JaltarelTheme {
                var user by remember { mutableStateOf<User?>(null) }
                val u = user
                if (u == null) SignInScreen { user = it } else AppShell(u)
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

    Scaffold(bottomBar = {
        NavigationBar {
            tabs.forEach { t ->
                NavigationBarItem(selected = tab == t.route, onClick = { tab = t.route; stack.clear() },
                    icon = { Icon(t.icon, null) }, label = { Text(t.label) })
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
                Route.Qayd, Route.Occasions, Route.More, Route.MyData -> {}
            }
        }
    }
}
