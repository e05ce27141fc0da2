/*
 * Tests PushService on its own, built by Robolectric without any screen. A fresh device token is
 * sent to the server for the user whose session Api.token holds, and an incoming push with a
 * notification part is posted as a system notification.
 */
package com.jaltarel.family

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.jaltarel.family.data.Api
import com.jaltarel.family.stub.FamilyServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own freshly created service.
     */
    private val service = Robolectric.buildService(PushService::class.java).create().get()

    @Test
    fun aNewTokenIsStoredForTheSignedInUser() {
        val server = FamilyServer().start()
        try {
            // Api is shared global state, so it is pointed at this server before registering.
            Api.base = server.url
            val (token, user) = runBlocking { Api.register("أحمد", "admin@example.com", "secret", "") }
            Api.token = token
            // The assertion follows this call directly, so the token must reach the server before
            // the call returns.
            service.onNewToken("device-1")
            assertEquals(listOf("device-1"), server.pushTokens(user.id))
        } finally {
            server.stop()
        }
    }

    @Test
    fun anIncomingMessageIsShownAsANotification() {
        // The notification part of an FCM message, as Firebase hands it to the service.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // This flag marks the bundle as carrying a notification part; without it RemoteMessage
            // reports no notification.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "رسالة من بدر")
            putString("gcm.n.body", "السلام عليكم")
        }))
        // single() fails if no notification, or more than one, was posted.
        val n = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("رسالة من بدر", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("السلام عليكم", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The ARGB literal is a Long, so it is converted to the signed Int that Notification.color
        // holds.
        assertEquals(0xFFE0B050.toInt(), n.color)
        assertEquals("messages", n.channelId)
    }
}
