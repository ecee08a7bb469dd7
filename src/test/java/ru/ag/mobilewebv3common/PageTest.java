/*
 * Drives the launcher activity and calls the PushManager bridge as page JavaScript would, checking
 * where user facts, the push queue and posted notifications end up. launch builds a new activity
 * and re-reads the WebView shadow, the bridge and the notification manager from it. setUp launches
 * with no intent, and the deep-link test launches again with its own. queued stores a
 * PushNotification through NotificationWrapper, which the bridge's count and delete then see.
 */
package ru.ag.mobilewebv3common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.a24h.api.models.system.Destination;
import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;
import ag.common.wrapper.NotificationWrapper;
import ag.common.wrapper.tools.NotificationStorage;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import ru.ag.mobilewebv3common.webtools.PushManager;

/**
 * The launcher activity and the PushManager bridge, called as the page's JavaScript calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private Activity activity;
    private ShadowWebView page;
    private PushManager bridge;
    private ShadowNotificationManager notifications;

    private void launch(Intent intent) {
        // Named in full because a plain MainActivity in this package resolves to
        // ru.ag.mobilewebv3common.MainActivity, the class the tap intent is compared with.
        activity = Robolectric.buildActivity(ru.ag.kinom.MainActivity.class, intent).setup().get();
        page = shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        bridge = (PushManager) page.getJavascriptInterface("PushManager");
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Before
    public void setUp() {
        launch(null);
    }

    private static PushNotification queued(long id, String conditions) {
        PushNotification push = new PushNotification();
        push.id = id;
        push.title = "Queued " + id;
        push.destination = new Destination(id, "channel", 0);
        // Gson returns null for a null string, so queued(21, null) stores a push with no
        // conditions.
        push.conditions = new Gson().fromJson(conditions, PushNotification.Condition[].class);
        NotificationWrapper.setPushNotification(push);
        return push;
    }

    @Test
    public void userFactsAreStoredForTheQueueRules() {
        assertNull(bridge.getPush(1, "kid", "new", new int[]{9}));
        // The int array is kept as JSON text, so {1, 2} reads back as "[1,2]".
        bridge.userProperty(5, "adult", "active", new int[]{1, 2});

        assertEquals(5, GlobalVar.GlobalVars().getPrefLong("provider.id", 0));
        assertEquals("adult", GlobalVar.GlobalVars().getPrefStr("profile.role"));
        assertEquals("active", GlobalVar.GlobalVars().getPrefStr("user.stat"));
        assertEquals("[1,2]", GlobalVar.GlobalVars().getPrefStr("user.subscription"));
        PushNotification push = queued(31, "[{\"key\":\"packet_id\",\"included\":true,\"values\":[\"2\"]},"
                + "{\"key\":\"provider_id\",\"included\":true,\"values\":[\"5\"]}]");
        assertSame(push, NotificationWrapper.getNotificationStorage().get());
    }

    @Test
    public void pushCountAndDeleteWorkOnTheStoredQueue() {
        queued(21, null);
        queued(22, null);
        // Two distinct ids give a count of 2. delete(21) removes only that one, and a new
        // NotificationStorage also sees 1, so the queue is shared beyond any single storage
        // object.
        assertEquals(2, bridge.getPushCount());

        bridge.delete(21);
        assertEquals(1, bridge.getPushCount());
        assertEquals(1, new NotificationStorage().size());
    }

    @Test
    public void sendPostsTheTileNotification() {
        // Granting first lets send post at once, unlike the next test, where the notification
        // waits.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        bridge.send("Hello", "From the page");

        // The notification is looked up under id -1, the id send posts it with.
        Notification tile = notifications.getNotification(-1);
        assertEquals("ru.ag.kinom_alert", tile.getChannelId());
        assertEquals("Hello", tile.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(tile.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries no data URI, so it names no deep link.
        assertNull(tap.getData());
    }

    @Test
    public void missingPermissionIsAskedForAndNotificationsWaitForIt() {
        // Until POST_NOTIFICATIONS is granted, pushAccepted is false and send posts nothing.
        assertFalse(bridge.pushAccepted());
        bridge.send("Hello", "Waits");
        assertEquals(0, notifications.size());
        // While the permission is missing, requestAcceptState returns false and makes the activity
        // request it; the request is read back from the shadow.
        assertFalse(bridge.requestAcceptState());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The shadow grant changes what later checks see; delivering the result is followed by the
        // page event and by the held notification.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The page hears of the grant through a javascript: URL, which the shadow records as the
        // last loaded URL.
        assertEquals("javascript:AndroidPushManagerEvent.onAcceptedPush()", page.getLastLoadedUrl());
        assertEquals("Waits", notifications.getNotification(-1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(bridge.pushAccepted());
        assertTrue(bridge.requestAcceptState());
    }

    @Test
    public void deepLinkOpensItsPage() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://ru.ag.kinom/channels/42")));

        assertEquals("http://localhost:8080/channels/42", page.getLastLoadedUrl());
    }
}
