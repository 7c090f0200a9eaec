/*
 * Turns each incoming Firebase Cloud Messaging data payload into a high-priority system
 * notification that opens the Verify screen when tapped. onMessageReceived copies the "Title" and
 * "Message" entries into the shared title and content fields, and sendNotification then reads
 * those fields. The two steps must therefore run in that order on the same instance.
 */
package ralrarel.com.yimulu.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.view.Verify;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseInstanceService";

    /**
     * Set by onMessageReceived and read by sendNotification; a key missing from the payload leaves
     * its field null.
     */
    String title, content;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        System.out.println("RUN");
        if (remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            title = data.get("Title");
            content = data.get("Message");
            sendNotification();
        }
    }

    private void sendNotification() {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);
        bigTextStyle.setBigContentTitle(title);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(getApplicationContext(), Verify.class);
        // CLEAR_TOP with SINGLE_TOP reuses a Verify instance already at the top of the task
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code, channel id and notification id are each drawn separately from 0 to 99,
        // so they need not match one another.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), new Random().nextInt(100), intent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = String.valueOf(new Random().nextInt(100));
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.enableLights(true);
            // Durations alternate off and on in milliseconds: wait 0, vibrate 1000, pause 500,
            // vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // On Oreo and later channelId must name the channel created just above; older versions
        // ignore it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentText(content)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX);

        notificationManager.notify( new Random().nextInt(100), notificationBuilder.build());
    }
}
