/*
 * Checks the deferred push queue: a push whose time_start lies ahead is stored in the
 * "push_notification" pref instead of shown, and as emulated minutes pass it is shown once due,
 * kept while its conditions refuse it, or dropped once its time_to_live has passed. setUp grants
 * the notification permission, starts the launcher activity, builds the messaging service and lets
 * five minutes pass; each test then moves the emulated clock with minutesPass and checks the
 * posted notifications and a new NotificationStorage read from the prefs.
 */
package ag.common.wrapper;

import static ag.service.PushReceiveTest.inMinutes;
import static ag.service.PushReceiveTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.common.tools.GlobalVar;
import ag.common.wrapper.tools.NotificationStorage;
import ag.service.a24hFireBaseMassagingService;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/**
 * The deferred queue: pushes with a later start, kept in the prefs and shown by the app's
 * once-a-minute OnlineChecker loop.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationQueueTest {
    /**
     * The service each test delivers pushes to, and the shadow of the manager that due pushes are
     * posted through.
     */
    private a24hFireBaseMassagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts so a due push can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(ru.ag.kinom.MainActivity.class).setup();
        service = Robolectric.buildService(a24hFireBaseMassagingService.class).create().get();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The emulated clock starts at 0 and the queue holds back sends for five minutes after
        // the last one (at 0 until one is sent): let the app run that long first.
        minutesPass(5);
    }

    private void minutesPass(int minutes) {
        // idleFor moves the emulated clock and runs each main-looper task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void queuedPushIsShownOnceItsStartHasPassedAndLeavesTheQueue() {
        // Due at minute 3: after 2 minutes nothing is shown, after 4 it is, under its data id 11,
        // with a tap that opens channels/5, and the queue is empty.
        service.onMessageReceived(push(new RemoteMessage.Notification("Match", "Starts soon"),
                "type", "channel", "value", "5", "id", "11", "time_start", inMinutes(3)));
        minutesPass(2);
        assertEquals(0, notifications.size());

        minutesPass(2);
        Notification shown = notifications.getNotification(11);
        assertEquals("Match", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("content://ru.ag.kinom/channels/5", tap.getDataString());
        // A new NotificationStorage reads the stored queue, so this checks the pref, not a list
        // held in memory.
        assertEquals(0, new NotificationStorage().size());
    }

    @Test
    public void refusedPushStaysQueuedAndExpiredPushIsDropped() {
        // Push 12 is due in 1 minute but asks for provider 99; push 13 starts at minute 5 but
        // lives only until minute 3, so it can never be shown.
        service.onMessageReceived(push(null, "type", "channel", "value", "5", "id", "12", "title", "Other provider",
                "time_start", inMinutes(1), "conditions", "[{\"key\":\"provider_id\",\"values\":[\"99\"],\"included\":true}]"));
        service.onMessageReceived(push(null, "type", "channel", "value", "5", "id", "13", "title", "Too late",
                "time_start", inMinutes(5), "time_to_live", inMinutes(3)));
        assertEquals(2, new NotificationStorage().size());

        // By minute 4, 12 is due but refused and stays queued, while 13 has outlived its
        // time_to_live and is dropped.
        minutesPass(4);
        assertEquals(0, notifications.size());
        assertEquals(1, new NotificationStorage().size());
        String queue = GlobalVar.GlobalVars().getPrefStr("push_notification");
        // The queue text is the failure message, so a failing check prints what is stored.
        assertTrue(queue, queue.contains("\"title\":\"Other provider\""));
    }

    @Test
    public void queueReadsBackAfterARestart() {
        // Starts in 30 minutes and lives for 90.
        service.onMessageReceived(push(new RemoteMessage.Notification("Later", "Film"),
                "type", "video", "value", "77", "id", "14", "time_start", inMinutes(30), "time_to_live", inMinutes(90)));

        NotificationStorage restarted = new NotificationStorage();
        // The stored queue reads back as one entry.
        assertEquals(1, restarted.size());
        // Its start read back too: it is not handed out before it.
        assertNull(restarted.get());
    }
}
