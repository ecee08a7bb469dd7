/*
 * Turns notification data into an Android system notification that opens MainActivity, optionally
 * through a content deep link. send and sendTile both wrap sendInternal in checkAccess.
 * checkAccess runs the work at once unless a current activity exists whose launch call returns
 * false. sendInternal builds the intent, the PendingIntent and the notification, using the channel
 * from NotificationWrapper.initChannelsRecommend.
 */
package ag.service;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.ag.mobilewebv3common.MainActivity;
import ru.ag.mobilewebv3common.R;

public class AppNotifyManager {

    private static final String TAG = AppNotifyManager.class.getCanonicalName();

    /**
     * Assumes any current activity is a MainActivity; another type throws ClassCastException here.
     * The runnable runs directly only when launch returns true or when there is no current
     * activity.
     */
    public static void checkAccess(Runnable runnable) {
        Activity activity = WinTools.CurrentActivity();
        if (activity != null) {
            if (((MainActivity) activity).launch(runnable)) {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * An empty type skips the deep link. The fixed id -1 is used as both request code and
     * notification id, so each tile replaces the previous one.
     */
    public static void sendTile(Context context, String title, String body) {

        checkAccess(
                () -> sendInternal(
                        context,
                        title,
                        body,
                        "",
                        "",
                        -1)
        );
    }

    /**
     * The long id is narrowed to int, keeping only its low 32 bits. pushNotification.destination
     * must be non-null when the runnable executes.
     */
    public static void send(Context context, PushNotification pushNotification) {
        Log.i(TAG, "send: " + context);

        checkAccess(
                () -> sendInternal(
                        context,
                        pushNotification.title,
                        pushNotification.body,
                        pushNotification.destination.type,
                        pushNotification.destination.getStringId(),
                        (int) pushNotification.id)
        );
    }

    /**
     * Does nothing for a null context. type must be non-null because isEmpty is called on it.
     */
    public static void sendInternal(Context context, String title, String body, String type, String id, int notificationId) {
        Log.i(TAG, "send: " + context);
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            if (!type.isEmpty()) {
                if (type.equals("channel")) type = "channels";
                intent.setData(Uri.parse("content://" + context.getPackageName() + "/" + type + "/" + id));

            }
            Log.i(TAG, "deeplink: " + intent.getData());
            // Using notificationId as the request code keeps PendingIntents of different
            // notifications apart, so each one carries its own deep link.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
            );
            // Priority is set as well as the channel because devices below API 26 have no
            // channels; there initChannelsRecommend returns null.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationWrapper.initChannelsRecommend())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))
                    .setContentIntent(pendingIntent);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Notifying with an id that is already shown replaces that notification instead of
            // adding another.
            notificationManager.notify(notificationId, builder.build());
            Log.i(TAG, "notificationManager.notify");
        }
    }
}
