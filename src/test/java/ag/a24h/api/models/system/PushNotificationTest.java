/*
 * Checks PushNotification.access(), which decides whether a push may be shown from its conditions
 * (keys such as provider_id, profile_type or packet_id, each with a value list that the fact must
 * be in or, when excluded, must not be in) and its restrictions (app_build, app_version and
 * app_language compared with eq, low or hi). Each push is built from the JSON arrays a push
 * carries, with one rule at a time, and is judged against facts set as prefs or as loaded Users,
 * Profiles and Device objects, which forgetLoadedFacts clears after every test.
 */
package ag.a24h.api.models.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ag.a24h.api.Device;
import ag.a24h.api.Profiles;
import ag.a24h.api.Users;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The audience rules of a push, read from the JSON a push carries, against the facts they read.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final Gson gson = new Gson();

    /**
     * Either list may be null; a null list sets no rule, so a push with only a passing restriction
     * is allowed.
     */
    private static PushNotification push(String conditions, String restrictions) {
        PushNotification push = new PushNotification();
        push.conditions = gson.fromJson(conditions, PushNotification.Condition[].class);
        push.restrictions = gson.fromJson(restrictions, PushNotification.Restriction[].class);
        return push;
    }

    /**
     * included true means the fact must be among values, false means it must not: provider 5
     * against ["4","5"] passes when included and fails when excluded.
     */
    private static boolean allows(String key, boolean included, String... values) {
        String condition = String.format("[{\"key\":\"%s\",\"included\":%s,\"values\":%s}]", key, included, gson.toJson(values));
        return push(condition, null).access();
    }

    /**
     * Unlike a condition, a restriction carries its value as a single string and names its
     * comparison in type_of_comparison.
     */
    private static boolean allowsApp(String key, String comparison, String value) {
        String restriction = String.format("[{\"key\":\"%s\",\"type_of_comparison\":\"%s\",\"values\":\"%s\"}]", key, comparison, value);
        return push(null, restriction).access();
    }

    /**
     * Clears the static user, subscriptions, profile and device so each test starts with nothing
     * loaded.
     */
    @After
    public void forgetLoadedFacts() {
        Users.user = null;
        Users.subscriptions = null;
        Profiles.setCurrent(null);
        Device.device = null;
    }

    @Test
    public void conditionsReadTheFactsThePageStored() {
        // With no user, profile or device loaded, the conditions read these prefs: provider 5,
        // role adult, state active, packets [1,2].
        GlobalVar.GlobalVars().setPrefLong("provider.id", 5);
        GlobalVar.GlobalVars().setPrefStr("profile.role", "adult");
        GlobalVar.GlobalVars().setPrefStr("user.stat", "active");
        GlobalVar.GlobalVars().setPrefStr("user.subscription", "[1,2]");

        assertTrue(allows("provider_id", true, "4", "5"));
        assertFalse(allows("provider_id", true, "6"));
        assertFalse(allows("provider_id", false, "5"));
        assertTrue(allows("provider_id", false, "6"));
        assertTrue(allows("profile_type", true, "adult"));
        assertFalse(allows("user_state", true, "blocked"));
        // packet_id passes if a stored packet is among the values: 2 is in [1,2], 3 is not, and
        // excluding 1 refuses.
        assertTrue(allows("packet_id", true, "2"));
        assertFalse(allows("packet_id", true, "3"));
        assertFalse(allows("packet_id", false, "1"));
        // An empty subscription pref means no packets, so an included packet condition refuses.
        GlobalVar.GlobalVars().setPrefStr("user.subscription", "");
        assertFalse(allows("packet_id", true, "1"));
        // With no user, device or profile loaded: group and vendor refuse, profile_id lets through.
        assertFalse(allows("group", false, "1"));
        assertFalse(allows("vendor", false, "sony"));
        assertTrue(allows("profile_id", true, "3"));
        // A key the code does not know refuses even when excluded.
        assertFalse(allows("no_such_key", false, "1"));
    }

    @Test
    public void conditionsReadTheLoadedUserProfileAndDevice() {
        // The pref says provider 5 but the loaded user's provider is 7, and provider_id matches 7:
        // the loaded user wins over the pref.
        GlobalVar.GlobalVars().setPrefLong("provider.id", 5);
        GlobalVar.GlobalVars().setPrefStr("user.subscription", "[4]");
        Users.user = gson.fromJson("{\"id\":12345,\"provider\":{\"id\":7}}", Users.class);
        Profiles.setCurrent(gson.fromJson("{\"id\":\"p1\",\"profile\":{\"id\":3,\"role\":\"kid\"}}", Profiles.class));
        Device.device = gson.fromJson("{\"vendor\":\"Sony\"}", Device.class);

        assertTrue(allows("provider_id", true, "7"));
        assertTrue(allows("group", true, "5"));
        // The device vendor "Sony" matches "sony", so case is ignored.
        assertTrue(allows("vendor", true, "sony"));
        assertTrue(allows("profile_type", true, "kid"));
        // The current profile's id is 3, so excluding 3 refuses.
        assertFalse(allows("profile_id", false, "3"));
        assertTrue(allows("packet_id", true, "4"));
        // With Users.subscriptions cleared and the pref emptied there are no packets, so excluding
        // packet 4 now passes.
        Users.subscriptions = null;
        GlobalVar.GlobalVars().setPrefStr("user.subscription", "");
        assertTrue(allows("packet_id", false, "4"));
    }

    @Test
    public void restrictionsCompareTheManifestVersionOnceAnActivityRuns() {
        // Before an activity is set, restrictions let the push through, even eq against build 1.
        WinTools.setActivity(null);
        assertTrue(allowsApp("app_build", "eq", "1"));

        // Once the launcher activity is set up, restrictions compare against the app's build, 558,
        // and version, 3.0, as the expectations below show.
        Robolectric.buildActivity(ru.ag.kinom.MainActivity.class).setup();
        assertTrue(allowsApp("app_build", "eq", "558"));
        // low and hi ask whether the app is below or above the value: 558 is not below 557 but is
        // above it.
        assertFalse(allowsApp("app_build", "low", "557"));
        assertTrue(allowsApp("app_build", "hi", "557"));
        // A value that is not a number lets the build restriction pass.
        assertTrue(allowsApp("app_build", "hi", "not a number"));
        assertTrue(allowsApp("app_version", "eq", "3.0"));
        assertFalse(allowsApp("app_version", "low", "2.9"));
        assertFalse(allowsApp("app_version", "hi", "3.0"));
        // Versions compare as numbers part by part: 3.0 is below 10.0, which a text compare of
        // "3.0" and "10.0" would not give.
        assertTrue(allowsApp("app_version", "low", "10.0"));
        assertFalse(allowsApp("app_version", "hi", "10.0"));
        // An unknown comparison refuses.
        assertFalse(allowsApp("app_version", "between", "3.0"));
        assertTrue(allowsApp("app_language", "eq", "de"));

        // Both the condition (provider 0) and the restriction (build above 600) refuse;
        // getSkipCondition names app_build as the rule that skipped the push.
        PushNotification refused = push("[{\"key\":\"provider_id\",\"included\":true,\"values\":[\"0\"]}]",
                "[{\"key\":\"app_build\",\"type_of_comparison\":\"hi\",\"values\":\"600\"}]");
        assertFalse(refused.access());
        assertEquals("app_build", refused.getSkipCondition());
    }
}
