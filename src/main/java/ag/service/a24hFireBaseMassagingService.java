/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. An incoming message is first
 * flattened into a PushNotification by parserRemoteMessage, which also leaves the raw "value"
 * field in the value member. onMessageReceived then uses the destination type to decide what that
 * value means, drops messages that are expired, not yet due (those are handed to
 * NotificationWrapper instead) or refused by access(), and finally posts a system notification
 * through sendNotification. A new token is saved in default SharedPreferences and reported through
 * PushToken. AndroidTV and AndroidTVWatchNext turn a PushNotification into a row on the Android TV
 * home screen, drawing ids from a shared "LongPushId" preference counter.
 */
package ag.service;

import ag.a24h.api.models.system.Destination;
import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;
import ag.common.tools.TimeFunc;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;
import ag.system.ActivityManager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import ru.ag.mobilewebv3common.R;
import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

public class a24hFireBaseMassagingService extends FirebaseMessagingService {
    private final static String TAG = a24hFireBaseMassagingService.class.getCanonicalName();
    /**
     * This holds the raw "value" data field between parserRemoteMessage and onMessageReceived. The
     * parser resets it to "0" for every message, so it must run before it is read.
     */
    protected String value = "0";
    private static int pong = 0;

    /**
     * Schedules the start activity about 100 ms from now through AlarmManager instead of starting
     * it directly. FLAG_CANCEL_CURRENT replaces any pending intent already held under request code
     * 123456, so repeated pushes leave only one pending launch. An RTC alarm does not wake a
     * sleeping device, so the launch runs once the device is awake.
     */
    private void wakeUP() {
        // рабюотает когда приложение закрыто
        Intent intent = new Intent(getApplicationContext(), ActivityManager.getStartActivity());
        PendingIntent intentBack = PendingIntent.getActivity(getApplicationContext(), 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intentBack);
    }

    /**
     * Handles "system" pushes, where the data "value" names a command: "metrics_ping" calls
     * WinTools.CurrentActivity() and "wakeUP" schedules a relaunch. Any other value is only
     * logged, and no user-visible notification follows in either case.
     */
    private void system(String where) {
        Log.i(TAG, "system:" + where);
        switch (where) {
            case "metrics_ping":
                WinTools.CurrentActivity();
                break;
            case "wakeUP":
                wakeUP();
                break;
        }

    }

    /**
     * Builds the PushNotification in two passes: first from the Firebase notification block, then
     * from the data map, whose keys overwrite the earlier fields. For example, a notification
     * titled "A" plus data title "B" and notification_title "C" ends with destination.title "B"
     * and title "C". Each data entry is tested against every key independently, and unknown keys
     * are ignored.
     */
    protected PushNotification parserRemoteMessage(RemoteMessage remoteMessage) {
        PushNotification pushNotification = new PushNotification();
        pushNotification.destination = new Destination();

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            pushNotification.destination.title = remoteMessage.getNotification().getTitle();
            pushNotification.title = remoteMessage.getNotification().getTitle();
            pushNotification.body = remoteMessage.getNotification().getBody();
            pushNotification.destination.description = remoteMessage.getNotification().getBody();
        }
        Log.d(TAG, "remoteMessage.getData().size: " + remoteMessage.getData().size());
        // Reset before the data loop, so a message without a "value" key reads as "0" rather than
        // keeping the value of the previous message handled by this service.
        value = "0";
        if (!remoteMessage.getData().isEmpty()) {
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                Log.d(TAG, "key: " + entry.getKey() + " value:" + entry.getValue());
                if (entry.getKey().equals("type")) {
                    pushNotification.destination.type = entry.getValue();
                }

                if (entry.getKey().equals("value")) {
                    value = entry.getValue();
                }
                if (entry.getKey().equals("title")) {
                    pushNotification.destination.title = entry.getValue();
                }
                if (entry.getKey().equals("notification_title")) {
                    pushNotification.title = entry.getValue();
                }
                if (entry.getKey().equals("description")) {
                    pushNotification.body = entry.getValue();
                }
                if (entry.getKey().equals("subtitle")) {
                    pushNotification.destination.description = entry.getValue();
                }
                if (entry.getKey().equals("action")) {
                    pushNotification.action = entry.getValue();
                }
                if (entry.getKey().equals("icon")) {
                    pushNotification.icon = entry.getValue();
                }
                if (entry.getKey().equals("video_preview")) {
                    pushNotification.videoPreview = entry.getValue();
                }
                if (entry.getKey().equals("preview")) {
                    pushNotification.preview = entry.getValue();
                }
                // A time_to_live that TimeFunc.parse cannot split is logged and leaves timeToLive
                // unset, so the message is treated as never expiring.
                if (entry.getKey().equals("time_to_live")) {
                    try {
                        pushNotification.timeToLive = TimeFunc.parse(entry.getValue());
                        if (pushNotification.timeToLive != null)
                            Log.i(TAG, "pushNotification.timeToLive:" + pushNotification.timeToLive);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.i(TAG, "ArrayIndexOutOfBoundsException", e);
                    }
                }
                // Unlike time_to_live, time_start has no catch here, so any exception from parsing
                // it propagates out of the parser.
                if (entry.getKey().equals("time_start")) {
                    pushNotification.timeStart = TimeFunc.parse(entry.getValue());
                    if (pushNotification.timeStart != null)
                        Log.i(TAG, "pushNotification.timeStart:" + pushNotification.timeStart);
                }
                if (entry.getKey().equals("not_public")) {
                    // Only the exact lowercase string "true" sets the flag; "TRUE", "1" or
                    // anything else gives false.
                    pushNotification.notPublic = entry.getValue().equals("true");
                    Log.i(TAG, "not_public:" + pushNotification.notPublic);
                }
                // A non-numeric icon_type such as "wide" falls back to 0, which later selects the
                // 2:3 poster shape in AndroidTV.
                try {
                    if (entry.getKey().equals("icon_type")) {
                        pushNotification.iconType = Integer.parseInt(entry.getValue());
                    }
                } catch (NumberFormatException ignored) {
                    pushNotification.iconType = 0;
                }
                // A missing or unparseable id stays 0. sendNotification uses the id as both the
                // PendingIntent request code and the notification id, so two such messages share
                // id 0 and the second replaces the first.
                if (entry.getKey().equals("id")) {
                    try {
                        pushNotification.id = Long.parseLong(entry.getValue());
                    } catch (NumberFormatException ignored) {
                        pushNotification.id = 0;
                    }
                }
                // The JSON is decoded into an array of PushNotification.Condition. Malformed JSON
                // and linkage errors are only logged, so conditions keeps whatever value it had
                // before, and the message is still delivered.
                try {
                    if (entry.getKey().equals("conditions")) {
                        Gson gson = new Gson();
                        try {
                            pushNotification.conditions = gson.fromJson(entry.getValue(), PushNotification.Condition[].class);
                            Log.i(TAG, "conditions:" + entry.getValue());
                        } catch (JsonSyntaxException
                                | IllegalArgumentException
                                | UnsupportedOperationException
                                | NoSuchMethodError e) {
                            Log.i(TAG, "JsonSyntaxException", e);
                        }

                    }
                } catch (NoSuchFieldError | NoSuchMethodError e) {
                    Log.i(TAG, "NoSuchFieldError", e);
                }
                // Decoded the same way as conditions, into PushNotification.Restriction[]. A
                // decode failure likewise leaves restrictions unchanged instead of dropping the
                // message.
                try {
                    if (entry.getKey().equals("restrictions")) {
                        Gson gson = new Gson();
                        try {
                            pushNotification.restrictions = gson.fromJson(entry.getValue(), PushNotification.Restriction[].class);
                            Log.i(TAG, "restrictions:" + entry.getValue());
                        } catch (JsonSyntaxException
                                | IllegalArgumentException
                                | NoSuchMethodError e) {
                            Log.i(TAG, "JsonSyntaxException", e);
                        }

                    }
                } catch (NoSuchFieldError | NoSuchMethodError e) {
                    Log.i(TAG, "NoSuchFieldError", e);
                }
            }
        }
        return pushNotification;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        PushNotification pushNotification = parserRemoteMessage(remoteMessage);

        // An absent or empty destination type is treated as "home", so a plain notification
        // without data still goes through the id-parsing branch below.
        if (pushNotification.destination == null) {
            pushNotification.destination = new Destination(0, "home", 0);
        }
        if (pushNotification.destination.type == null || pushNotification.destination.type.isEmpty())
            pushNotification.destination.type = "home";
        // The destination type decides what the data "value" means. For "system" it is a command,
        // and the method returns before any notification is shown. For "image" it becomes the
        // image source, and for "text" it replaces the description. For the listed navigation
        // types it is the target id, and a message with any other type is dropped silently.
        switch (pushNotification.destination.type) {
            case "system":
                system(value);
                return;
            case "image":
                pushNotification.destination.src = value;
                break;
            case "text":
                pushNotification.destination.description = value;
                break;
            case "packet":
            case "promo_key":
            case "person":
            case "program":
            case "row":
            case "rowset":
            case "filter":
            case "deeplink":
            case "channel":
            case "content":
            case "update":
            case "setting":
            case "video":
            case "home":
                try {
                    // setId parses the value as the destination id. A non-numeric value throws
                    // NumberFormatException, and the whole message is discarded rather than shown
                    // with a wrong target.
                    pushNotification.destination.setId(value);
                } catch (NumberFormatException e) {
                    Log.i(TAG, "NumberFormatException", e);
                    return;
                }
                break;
            default:
                return;
        }
        Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        // When neither notification_title nor the notification block gave a title, the destination
        // title and subtitle are used together as the visible title and body.
        if (pushNotification.title == null || pushNotification.title.isEmpty()) {
            pushNotification.title = pushNotification.destination.title;
            pushNotification.body = pushNotification.destination.description;
        }
        Log.i(TAG, ">timeStart: " + pushNotification.timeStart);
        Log.i(TAG, ">timeToLive: " + pushNotification.timeToLive);
        // A time_to_live already in the past drops the message. For example, a deadline one minute
        // ago is skipped even if timeStart is unset.
        if (pushNotification.timeToLive != null && pushNotification.timeToLive.getTime() < System.currentTimeMillis()) {
            Log.d(TAG, "message skip timeToLive");
            return;
        }

        // A message whose start time is still in the future is handed to
        // NotificationWrapper.setPushNotification and not shown now. The expiry check above runs
        // first, so a message is only stored if it has not expired.
        if (pushNotification.timeStart != null && pushNotification.timeStart.getTime() > System.currentTimeMillis()) {
            NotificationWrapper.setPushNotification(pushNotification);
            Log.d(TAG, "message save Time time");
            return;
        }

        // access() is the last filter, presumably over the parsed conditions and restrictions.
        // Only messages that pass it bump the PushManager counter and reach sendNotification.
        if (!pushNotification.access()) {
            Log.d(TAG, "message skip");
            return;
        }

        PushManager.collNewPushNotification();
        sendNotification(pushNotification);
    }

    /**
     * Publishes the push as a preview program in the app's Android TV home-screen channel, and
     * does nothing when NotificationWrapper reports channel id 0. Its program ids come from the
     * "LongPushId" preference, which is read and advanced by one before each insert. For example,
     * with nothing stored, the first call uses 20000 and leaves 20001.
     */
    private void AndroidTV(PushNotification pushNotification) {


        String packageName = getPackageName();
        Log.i(TAG, "AndroidTV:start " + packageName);
        long AndroidChannelId = NotificationWrapper.getAndroidChannelId();
        Log.i(TAG, "AndroidChannelId:" + AndroidChannelId);
        if (AndroidChannelId == 0) {
            return;
        }
        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        long LongPushId = GlobalVar.GlobalVars().getPrefLong("LongPushId", 20000);
        GlobalVar.GlobalVars().setPrefLong("LongPushId", LongPushId + 1);
        // The chained setWeight below runs later on the same builder, so the final weight is the
        // current time in seconds cast to int.
        builder.setWeight((int) (System.currentTimeMillis() / 1000) * 10);
        String uri = pushNotification.icon;
        Log.i(TAG, "LongPushId:" + (LongPushId));
        Log.i(TAG, "Weight:" + (int) (100 + LongPushId));

        builder.setChannelId(AndroidChannelId)
                .setType(TvContractCompat.PreviewPrograms.TYPE_TV_SERIES)
                .setTitle(pushNotification.title)
                .setDescription(pushNotification.body)
                .setId(LongPushId)
                .setContentId(String.valueOf(pushNotification.destination.getId()))
                .setWeight((int) (System.currentTimeMillis() / 1000))
                .setInternalProviderId(String.valueOf(LongPushId));
        // Poster handling only runs when an icon URL is present. The icon is forced to https, and
        // from Android O on it gets a 2:3 aspect ratio, or 16:9 when iconType is 1. A non-empty
        // preview then replaces the poster with that URL, left unchanged, at 16:9.
        if (uri != null && !uri.isEmpty()) {
            uri = uri.replace("http://", "https://");
            Log.i(TAG, "PosterNormal: " + uri);
            Log.i(TAG, "iconType : " + pushNotification.iconType);
            builder.setPosterArtUri(Uri.parse(uri));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Vertical 2:3 poster.
                builder.setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_2_3);
                Log.i(TAG, "ASPECT_RATIO: 3x2 " + TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_2_3);
                if (pushNotification.iconType == 1) {
                    // Horizontal 16:9 poster.
                    builder.setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9);
                    Log.i(TAG, "ASPECT_RATIO: 16x90");
                } else {
                    // Vertical 2:3 poster.
                    builder.setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_2_3);
                    Log.i(TAG, "ASPECT_RATIO: 3x2 " + TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_2_3);
                }
                if (pushNotification.preview != null && !pushNotification.preview.isEmpty()) {
                    builder.setPosterArtUri(Uri.parse(pushNotification.preview));
                    // Horizontal 16:9 poster.
                    builder.setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9);
                    Log.i(TAG, "ASPECT_RATIO: 16x90");
                }
            }
        }
        if (pushNotification.videoPreview != null && !pushNotification.videoPreview.isEmpty()) {
            Uri mediaUri = Uri.parse(pushNotification.videoPreview);
            Log.i(TAG, "Media: " + mediaUri);
            builder.setPreviewVideoUri(mediaUri);
        }
        builder.setLongDescription(pushNotification.destination.description);
        // A push with a time_to_live is marked transient, so the home-screen row does not survive
        // as a permanent program.
        if (pushNotification.timeToLive != null) {
            builder.setTransient(true);
        }
        {
            Intent notification = new Intent();
            String activityToStart = ActivityManager.deepActivity.getName();
            Log.i(TAG, "activityToStart:" + activityToStart);
            notification.setClassName(packageName, activityToStart);
            notification.setAction("NOTIFICATION");
            notification.setData(Uri.parse("content://" + packageName + "/" + "notification" + "/" + pushNotification.id));
            notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.putExtra("notification", new Gson().toJson(pushNotification));
            builder.setIntent(notification);
        }
        Log.i(TAG, "builder: " + builder);
        Log.i(TAG, "pushNotification: " + new Gson().toJson(pushNotification));
        try {
            // Any row already stored under this id is removed first, so a counter value that is
            // reused after the preference is reset does not clash with an old program. A failure
            // here is only logged.
            getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(LongPushId), null, null);
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
        }
        // Insert failures caused by bad values, the database or missing permission are logged, and
        // the push is simply not shown on the TV screen.
        try {
            Uri mPreviewProgramUri =
                    getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
            Log.i(TAG, "AndroidTV:" + mPreviewProgramUri);
        } catch (IllegalArgumentException|SQLiteException|SecurityException e) {
            Log.i(TAG, "IllegalArgumentException", e);
        }


    }

    /**
     * Adds the push to the Android TV "Watch Next" row as a clip. It shares the "LongPushId"
     * counter with AndroidTV; the default of 30000 applies only when no counter has been stored
     * yet, and otherwise ids continue from whatever either method left.
     */
    private void AndroidTVWatchNext(PushNotification pushNotification) {


        String packageName = getPackageName();
        Log.i(TAG, "AndroidTV:start " + packageName);
        long LongPushId = GlobalVar.GlobalVars().getPrefLong("LongPushId", 30000);
        GlobalVar.GlobalVars().setPrefLong("LongPushId", LongPushId + 1);
        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
        String uri = pushNotification.icon;
        Log.i(TAG, "LongPushId:" + (LongPushId));
        Log.i(TAG, "Weight:" + (int) (100 + LongPushId));

        builder
                .setType(TvContractCompat.WatchNextPrograms.TYPE_CLIP)
                .setTitle(pushNotification.title)
                .setDescription(pushNotification.body)
                .setId(LongPushId)
                .setContentId(String.valueOf(pushNotification.destination.getId()))

                .setInternalProviderId(String.valueOf(LongPushId));
        // Here the icon URL is used as given, without the https rewrite, and the aspect ratio is
        // always 2:3 from Android O on; iconType and preview are not consulted.
        if (uri != null && !uri.isEmpty()) {
            builder.setPosterArtUri(Uri.parse(uri));
            Log.i(TAG, "PosterNormal: " + uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_2_3);
                Log.i(TAG, "ASPECT_RATIO_3_2: "+TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_2_3);
            }
        }

        {
            Intent notification = new Intent();
            String activityToStart = packageName + ".TvLoginActivity";
            Log.i(TAG, "activityToStart:" + activityToStart);
            notification.setClassName(packageName, activityToStart);
            notification.setAction("NOTIFICATION");
            notification.setData(Uri.parse("content://" + packageName + "/" + "program" + "/" + LongPushId));
            notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setIntent(notification);
            Log.i(TAG, "notification:" + notification);
        }
        try {
            getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(LongPushId), null, null);
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
        }
        try {
            Uri mPreviewProgramUri =
                    getContentResolver().insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
            // retry with the next id when the insert was rejected
            if (mPreviewProgramUri == null) {
                // Each recursive call takes a fresh counter value before inserting again.
                // StackOverflowError is among the caught errors below, so a retry chain that never
                // succeeds ends in a log entry instead of a crash.
                AndroidTVWatchNext(pushNotification);
            }
            Log.i(TAG, "AndroidTV:" + mPreviewProgramUri);
        } catch (IllegalArgumentException | SQLiteException|StackOverflowError|SecurityException|InternalError e) {
            Log.i(TAG, "IllegalArgumentException", e);
        }


    }


    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(token);
    }

    /**
     * Stores the token under "push_token" and sets the "push_token_set" flag through two separate
     * asynchronous edits. It then passes the token to PushToken.collPushTokenEvent.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        preferences.edit().putString("push_token", token).apply();
        preferences.edit().putBoolean("push_token_set", true).apply();
        Log.i(TAG, "push_token set");
        PushToken.collPushTokenEvent(token);

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(PushNotification pushNotification) {
        try {
            Log.i(TAG, "sendNotification: " + pushNotification.id + " title:" + pushNotification.title + " description: " + pushNotification.body);
            Intent intent = new Intent(this, ActivityManager.getStartActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (pushNotification.destination != null && !pushNotification.destination.type.isEmpty())
            {
                if (pushNotification.destination.type.equals("channel"))
                    pushNotification.destination.type = "channels";
                Uri dataUri = Uri.parse("content://" + getPackageName() + "/" + pushNotification.destination.type + "/"
                        + pushNotification.destination.getStringId());
                intent.setData(dataUri);

            }
            Log.i(TAG, "deeplink: " + intent.getData());
            // The push id, cast to int, is the request code. FLAG_ONE_SHOT lets the intent fire
            // only once, and FLAG_IMMUTABLE keeps the receiver from altering it.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, (int) pushNotification.id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            String channelId = NotificationWrapper.getChannelId();
            Log.i(TAG, "sendNotification:" + channelId);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_channel)
                            .setContentTitle(pushNotification.title)
                            .setContentText(pushNotification.body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(pushNotification.title)
                                    .bigText(pushNotification.body))
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is posted under the push id cast to int, so a later push with the
            // same id updates the existing notification. Errors from building or posting, and the
            // API-level linkage errors caught outside, are logged and the notification is skipped.
            if (notificationManager != null)
                try {
                    notificationManager.notify((int) pushNotification.id, notificationBuilder.build());
                } catch (NullPointerException | VerifyError e) {
                    Log.i(TAG, "NullPointerException | VerifyError", e);
                }
        }catch (NoSuchMethodError|NoSuchFieldError|IllegalArgumentException e) {
            Log.i(TAG, "NoSuchMethodError | NoSuchFieldError | IllegalArgumentException", e);
        }
    }

}
