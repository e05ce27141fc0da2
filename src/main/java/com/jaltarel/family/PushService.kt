package com.jaltarel.family

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jaltarel.family.data.Api
import kotlinx.coroutines.runBlocking

/** Registers each new device token with the server and shows incoming messages as notifications. */
class PushService : FirebaseMessagingService() {
    // Firebase calls this on a worker thread, so it may wait for the request; a failure is ignored.
    override fun onNewToken(token: String) {
        runBlocking { runCatching { Api.registerPushToken(token) } }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val nm = getSystemService(NotificationManager::class.java)!!
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(NotificationChannel(CHANNEL, "الرسائل", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val n = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setColor(getColor(R.color.notification_color))
            .setContentTitle(message.notification?.title ?: message.data["title"])
            .setContentText(message.notification?.body ?: message.data["body"])
            .setAutoCancel(true)
            .build()
        nm.notify(message.messageId.hashCode(), n)
    }

    private companion object { const val CHANNEL = "messages" }
}
