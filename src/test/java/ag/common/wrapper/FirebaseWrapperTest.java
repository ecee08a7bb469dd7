/*
 * Checks the Firebase wrappers as the app's start leaves them: analytics and Crashlytics
 * collection, remote config defaults and the performance switch they drive, logged events, user
 * data, recorded exceptions and messaging topics. The assertions read state the Firebase objects
 * expose, such as events, userId, exceptions and topics, and call the wrappers' static methods
 * directly.
 */
package ag.common.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.a24h.api.Users;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The Firebase wrappers as the app's start sets them up (use_fire_base is true).
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseWrapperTest {

    /**
     * The newest logged event as its name and parameter Bundle; with no event logged, get throws.
     */
    private static Pair<String, Bundle> lastEvent() {
        List<Pair<String, Bundle>> events = FirebaseWrapper.getFireBaseAnalytics().events;
        return events.get(events.size() - 1);
    }

    @Test
    public void startSetsUpFirebaseAndTheDefaultsSwitchPerformance() {
        // Set before any test code runs, so the setup happens during the app's start.
        assertTrue(FirebaseWrapper.isInit);
        assertTrue(FirebaseWrapper.getFireBaseAnalytics().collectionEnabled);
        assertTrue(FirebaseWrapper.getFirebaseCrashlytics().collectionEnabled);
        // The defaults are readable at once, including perf_disable true, yet performance
        // collection stays on until the main looper runs.
        assertEquals("240", FirebaseWrapper.getFireBaseRemoteConfig().getValue("fpr_session_max_duration_min").asString());
        assertTrue(FirebaseWrapper.getFireBaseRemoteConfig().getBoolean("perf_disable"));
        assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());

        // The defaults' listener runs on the main thread after start, and perf_disable switches
        // collection off.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
    }

    @Test
    public void eventsUserAndExceptionsReachTheServices() {
        // Without parameters, logEvent attaches a Bundle holding the device MODEL.
        FirebaseWrapper.logEvent("open_page");
        assertEquals("open_page", lastEvent().first);
        assertEquals(Build.MODEL, lastEvent().second.getString("MODEL"));
        Bundle params = new Bundle();
        // Given parameters reach analytics as the same Bundle.
        FirebaseWrapper.logEvent("custom", params);
        assertSame(params, lastEvent().second);
        // stat(12, "Film") logs select_content with item_id "12" as text and item_name "Film".
        FirebaseWrapper.stat(12, "Film");
        assertEquals("select_content", lastEvent().first);
        assertEquals("12", lastEvent().second.getString("item_id"));
        assertEquals("Film", lastEvent().second.getString("item_name"));

        // initUser sets the Crashlytics user id to the user id as text, and the analytics Guest
        // property to "yes" for a guest.
        Users.user = new Gson().fromJson("{\"id\":42,\"is_guest\":true}", Users.class);
        FirebaseWrapper.initUser();
        assertEquals("42", FirebaseWrapper.getFirebaseCrashlytics().userId);
        assertEquals("yes", FirebaseWrapper.getFireBaseAnalytics().userProperties.get("Guest"));

        RuntimeException failure = new RuntimeException("page failed");
        FirebaseWrapper.recordException(failure);
        assertTrue(FirebaseWrapper.getFirebaseCrashlytics().exceptions.contains(failure));

        // A setup that threw after isInit was set, before analytics was stored.
        FirebaseWrapper.mFireBaseAnalytics = null;
        // With analytics null, logEvent must not throw, and initUser still reaches Crashlytics,
        // which then holds 43.
        FirebaseWrapper.logEvent("custom", params);
        Users.user.id = 43;
        FirebaseWrapper.initUser();
        assertEquals("43", FirebaseWrapper.getFirebaseCrashlytics().userId);
    }

    @Test
    public void topicsAreSubscribedAndOneCanBeRemoved() {
        // Start subscribes three topics; set equality ignores their order.
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        assertEquals(new TreeSet<>(Arrays.asList("system", "webkit_condition", "android_webview")), messaging.topics);

        // removeTopic drops only the named topic.
        MessagingWrapper.removeTopic("webkit_condition");
        assertEquals(new TreeSet<>(Arrays.asList("system", "android_webview")), messaging.topics);
    }
}
