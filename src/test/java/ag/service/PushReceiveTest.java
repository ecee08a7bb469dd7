package ag.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.common.tools.GlobalVar;
import ag.common.wrapper.tools.NotificationStorage;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.ag.mobilewebv3common.webtools.PushToken;

/**
 * Pushes delivered to the service that Robolectric builds, inside the app and its launcher
 * activity (whose page hears the events).
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {
    /**
     * The service under test, the page whose last loaded URL shows what was sent to JavaScript,
     * and the shadow of the notification manager.
     */
    private a24hFireBaseMassagingService service;
    private WebView page;
    private ShadowNotificationManager notifications;

    /**
     * A push time, minutes from the emulated device's now, in the format pushes carry.
     */
    public static String inMinutes(int minutes) {
        // Uses Robolectric's emulated clock so times agree with the looper the queue tests
        // advance, and the default time zone, as TimeFunc.parse reads it back; minutes times
        // 60_000L is long, so inMinutes(-1) gives a time one minute in the past without int
        // overflow.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ShadowSystem.currentTimeMillis() + minutes * 60_000L));
    }

    /**
     * A push with an optional notification part and data given as key, value, key, value...
     */
    public static RemoteMessage push(RemoteMessage.Notification notification, String... data) {
        Map<String, String> map = new HashMap<>();
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < data.length; i += 2) map.put(data[i], data[i + 1]);
        // Sent as from the android_webview topic, one of the topics the app subscribes.
        return new RemoteMessage("/topics/android_webview", map, notification);
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(ru.ag.kinom.MainActivity.class).setup().get();
        // The page is the first child of the activity's content view.
        page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        service = Robolectric.buildService(a24hFireBaseMassagingService.class).create().get();
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private String text(int id, String key) {
        // Throws NullPointerException if no notification with that id was posted or it lacks the
        // key.
        return notifications.getNotification(id).extras.getCharSequence(key).toString();
    }

    @Test
    public void pushIsShownAndItsTapOpensTheDeepLink() {
        service.onMessageReceived(push(new RemoteMessage.Notification("New channel", "Watch it now"),
                "type", "channel", "value", "42", "id", "7"));

        Notification shown = notifications.getNotification(7);
        assertEquals("ru.ag.kinom_alert", shown.getChannelId());
        assertEquals("New channel", text(7, Notification.EXTRA_TITLE));
        assertEquals("Watch it now", text(7, Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ru.ag.kinom.MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("content://ru.ag.kinom/channels/42", tap.getDataString());
        // The page hears of the new push through a javascript: URL loaded into the WebView.
        assertEquals("javascript:AndroidPushManagerEvent.onNewPush()", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void dataOnlyPushTakesItsTextsFromTheData() {
        // Without a notification part, notification_title and description come before title and
        // subtitle; a text push shows its value as the body and its link ends in 0 rather than the
        // value.
        service.onMessageReceived(push(null, "type", "home", "id", "1",
                "notification_title", "Tonight", "description", "A new film", "title", "unused", "subtitle", "unused"));
        service.onMessageReceived(push(null, "type", "video", "value", "9", "id", "2", "title", "Film", "subtitle", "Starts at nine"));
        service.onMessageReceived(push(null, "type", "text", "value", "Plain words", "id", "3", "title", "Note"));

        assertEquals("Tonight", text(1, Notification.EXTRA_TITLE));
        assertEquals("A new film", text(1, Notification.EXTRA_TEXT));
        assertEquals("Film", text(2, Notification.EXTRA_TITLE));
        assertEquals("Starts at nine", text(2, Notification.EXTRA_TEXT));
        assertEquals("Plain words", text(3, Notification.EXTRA_TEXT));
        assertEquals("content://ru.ag.kinom/text/0", shadowOf(notifications.getNotification(3).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void systemWakeUpSetsTheAlarmThatStartsTheAppAndShowsNothing() {
        // A system wakeUP push ignores its notification part, sets an alarm whose intent starts
        // the launcher activity, and posts nothing.
        service.onMessageReceived(push(new RemoteMessage.Notification("ignored", "ignored"), "type", "system", "value", "wakeUP"));

        AlarmManager alarms = service.getSystemService(AlarmManager.class);
        Intent start = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ru.ag.kinom.MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(0, notifications.size());
    }

    @Test
    public void badExpiredUnknownAndRefusedPushesAreDropped() {
        // A channel value that is not a number, the unknown type "weather", and a push whose
        // time_to_live is already past though its start lies ahead.
        service.onMessageReceived(push(null, "type", "channel", "value", "first", "id", "1", "title", "Bad id"));
        service.onMessageReceived(push(null, "type", "weather", "value", "1", "id", "2", "title", "Unknown type"));
        service.onMessageReceived(push(null, "type", "channel", "value", "1", "id", "3", "title", "Expired",
                "time_to_live", inMinutes(-1), "time_start", inMinutes(5)));
        // The page has not stored the user's packets yet, so a packet condition refuses the push.
        service.onMessageReceived(push(null, "type", "channel", "value", "1", "id", "4", "title", "Refused",
                "conditions", "[{\"key\":\"packet_id\",\"values\":[\"5\"],\"included\":true}]"));

        // Dropped pushes are neither posted nor queued, and the page got no onNewPush: its last
        // URL is still the start page.
        assertEquals(0, notifications.size());
        assertEquals(0, new NotificationStorage().size());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://localhost:8080/"));
    }

    @Test
    public void futurePushGoesToTheQueueNotToTheScreen() {
        // Due in 3 minutes, so it is kept in the push_notification pref, with the image value
        // stored as src, and nothing is shown now.
        service.onMessageReceived(push(new RemoteMessage.Notification("Later", "Poster"),
                "type", "image", "value", "https://localhost/poster.png", "id", "8", "time_start", inMinutes(3)));

        assertEquals(0, notifications.size());
        String queue = GlobalVar.GlobalVars().getPrefStr("push_notification");
        assertTrue(queue, queue.contains("\"src\":\"https://localhost/poster.png\""));
        assertEquals(1, new NotificationStorage().size());
    }

    @Test
    public void newTokenIsStoredAndReachesThePage() {
        // The token goes to the default prefs with push_token_set true, to the page through a call
        // guarded by a typeof check on PushTokenEvent, and to the PushToken bridge's getToken.
        service.onNewToken("token-1");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        assertEquals("token-1", prefs.getString("push_token", null));
        assertTrue(prefs.getBoolean("push_token_set", false));
        assertEquals("javascript:if(typeof PushTokenEvent !== 'undefined'){ PushTokenEvent.onNewToken('token-1') }",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("token-1", ((PushToken) shadowOf(page).getJavascriptInterface("PushToken")).getToken());
    }
}
