/*
 * Turns each incoming FCM data message into a notification the user can tap. The data map goes
 * through Gson JSON so its string values land in ContentItem's fields.
 */
package cn.pelsarix.swahilifm.service

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

/**
 * Receives the topic pushes ("ohla", "live_<id>"). The message's data is a ContentItem under its
 * serialized names; the notification opens MainActivity with it in the extra "content".
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val gson = Gson()
        // Data values arrive as strings. Gson still reads numeric strings such as "42" into Int
        // fields.
        val item = gson.fromJson(gson.toJson(message.data), ContentItem::class.java)
        val intent = Intent(this, MainActivity::class.java).putExtra("content", item)
        // item.id is the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extra when the same id comes again.
        val contentIntent = PendingIntent.getActivity(
            this, item.id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // On Android 8 and later, "CHECHE" must name a notification channel that already exists,
        // or nothing is shown.
        val builder = NotificationCompat.Builder(this, "CHECHE").setSmallIcon(R.drawable.main_logo)
            .setContentTitle(item.title).setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(contentIntent).setAutoCancel(true)
        // Uses the same id as the PendingIntent, so a repeated push for an item replaces its
        // notification instead of stacking.
        NotificationManagerCompat.from(this).notify(item.id, builder.build())
    }
}
