/*
 * Receives Firebase Cloud Messaging events for the app. A refreshed registration token is handed
 * to UserAPI so it can be stored for the user. An incoming message that carries a notification
 * payload becomes a system notification whose tap opens SplashActivity, while a data payload is
 * only logged. On Android O and later the "ObviNo" channel is created just before posting, because
 * the builder targets that channel id.
 */
package obvino.fr.app.gr.aum.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

public class MyFcmListenerService extends FirebaseMessagingService {

    String TAG= "firebaseMessaging";

    @Override
    public void onNewToken(String token) {
        UserAPI userAPI = new UserAPI();
        // Runs whenever Firebase issues or rotates the token, so the stored value follows the
        // newest token.
        userAPI.saveTokenFirebaseToUser(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Only reached when getNotification() is non-null, which sendNotification relies on
            // when it reads title and body without a check.
            sendNotification(remoteMessage);
        }
    }

    /**
     * Builds the notification from the payload's title and body, which may be null and then show
     * empty. The PendingIntent uses request code 0 and FLAG_IMMUTABLE, so each notification reuses
     * the same intent that relaunches SplashActivity above any activities cleared by
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String body = notification.getBody();
        String title = notification.getTitle();

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "ObviNo")
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(R.drawable.ic_notif_logo)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from API 26. Creating a channel whose id already exists leaves the
        // user's settings for it unchanged, so repeating this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ObviNo", "ObviNo notifications", NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
