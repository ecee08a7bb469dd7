/*
 * Checks how the API models behave once Gson has read them from the server's JSON: the user,
 * network, provider, profile and device state held in static fields of Users, Profiles and Device,
 * and the prefs some of their setters write. Each test fills that state by assigning parsed
 * objects or prefs directly, and forgetLoadedModels clears it after every test. Robolectric runs
 * the Android parts the models read, such as the default shared preferences and
 * Build.VERSION.RELEASE.
 */
package ag.a24h.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ag.a24h.api.models.DeviceList;
import ag.common.tools.GlobalVar;

import android.os.Build;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The API models as Gson reads them from the server's JSON, and their helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * One Gson serves all tests; it keeps no state between parses.
     */
    private static final Gson gson = new Gson();

    /**
     * Runs after every test, because the loaded user, network, subscriptions, profile and device
     * live in static fields and would otherwise carry into the next test.
     */
    @After
    public void forgetLoadedModels() {
        Users.user = null;
        Users.network = null;
        Users.subscriptions = null;
        // Cleared through setCurrent rather than a field write, the path that also empties the
        // stored "profile.role".
        Profiles.setCurrent(null);
        Device.device = null;
    }

    @Test
    public void usersSubscriptionsParentalStateAndGuest() {
        // The subscription pref holds a JSON array of packet ids: "[3,7]" reads as {3, 7}.
        GlobalVar.GlobalVars().setPrefStr("user.subscription", "[3,7]");
        assertArrayEquals(new int[]{3, 7}, Users.getCurrentUserSubscriptionsArray());
        // Clearing Users.subscriptions makes the next call read the changed pref; the cut-off
        // "[3," then gives an empty array rather than an exception.
        Users.subscriptions = null;
        GlobalVar.GlobalVars().setPrefStr("user.subscription", "[3,");
        assertArrayEquals(new int[0], Users.getCurrentUserSubscriptionsArray());

        // With Users.user still null, all four checks give false.
        assertFalse(Users.HasParentCode() || Users.NotSet() || Users.set() || Users.isGuest());
        // is_guest true, parental_code "1234" and parental_status "set" make HasParentCode, set
        // and isGuest true and NotSet false.
        Users.user = gson.fromJson("{\"id\":1,\"is_guest\":true,\"parental_code\":\"1234\",\"parental_status\":\"set\"}", Users.class);
        assertTrue(Users.HasParentCode());
        assertTrue(Users.set());
        assertFalse(Users.NotSet());
        assertTrue(Users.isGuest());
        // An empty code counts as no code, and status "notset" turns NotSet true.
        Users.user.parental_code = "";
        Users.user.parentalStatus = "notset";
        assertFalse(Users.HasParentCode());
        assertTrue(Users.NotSet());
    }

    @Test
    public void networkSupportAndAutoAuth() {
        // With no network loaded support() gives "", not null.
        assertEquals("", Users.Network.support());
        // Provider 2 has auto_auth "ip", which isAutoAuth reads as true; with no user loaded,
        // support() gives the network default phone "100".
        Users.network = gson.fromJson("{\"provider\":{\"id\":2,\"auto_auth\":\"ip\",\"landing\":{\"support\":{\"phone\":\"\",\"email\":\"net@localhost\"}}},"
                + "\"default\":{\"support\":{\"phone\":\"100\",\"email\":\"default@localhost\"}}}", Users.Network.class);
        assertTrue(Users.Network.isAutoAuth());
        assertEquals("100", Users.Network.support());

        // The loaded user's provider phone "200" comes back ahead of the network default "100".
        Users.user = gson.fromJson("{\"provider\":{\"id\":3,\"landing\":{\"support\":{\"phone\":\"200\"}}}}", Users.class);
        assertEquals("200", Users.Network.support());

        // A network without a provider gives false instead of failing.
        Users.network.provider = null;
        assertFalse(Users.Network.isAutoAuth());
        Users.user = null;
        assertEquals("100", Users.Network.support());
        // An empty default phone falls back to the default email.
        Users.network.default_.support.phone = "";
        assertEquals("default@localhost", Users.Network.support());

        // A provider without landing data, and a network without defaults.
        Users.user = gson.fromJson("{\"provider\":{\"id\":4}}", Users.class);
        // Provider 4 has no landing data, so the default email still answers.
        assertEquals("default@localhost", Users.Network.support());
        // With no network defaults left, support() returns the user's provider email instead of
        // failing on the null default_.
        Users.network.default_ = null;
        Users.user = gson.fromJson("{\"provider\":{\"id\":3,\"landing\":{\"support\":{\"email\":\"user@localhost\"}}}}", Users.class);
        assertEquals("user@localhost", Users.Network.support());
    }

    @Test
    public void providerSetCurrentKeepsTheStoredIdWhenCleared() {
        // setCurrent stores the provider's id, 7, under "provider.id".
        Users.Provider.setCurrent(gson.fromJson("{\"id\":7}", Users.Provider.class));
        assertEquals(7, GlobalVar.GlobalVars().getPrefLong("provider.id", 0));

        // Clearing the current provider leaves the stored id in place; PushNotificationTest shows
        // the provider_id condition reading that pref when no user is loaded.
        Users.Provider.setCurrent(null);
        assertNull(Users.Provider.getCurrent());
        assertEquals(7, GlobalVar.GlobalVars().getPrefLong("provider.id", 0));
    }

    @Test
    public void profilesNumberingRoleAndAdult() {
        // The top-level id is a string; getId gives 1 and 2 for these two profiles.
        Profiles adult = gson.fromJson("{\"id\":\"a\",\"profile\":{\"id\":1,\"role\":\"adult\"}}", Profiles.class);
        Profiles kid = gson.fromJson("{\"id\":\"b\",\"profile\":{\"id\":2,\"role\":\"kid\"}}", Profiles.class);
        assertEquals(1, adult.getId());
        assertEquals(2, kid.getId());
        // Without a nested profile the string id "a" still gives 1, the same as the first Profiles
        // with that id, while a Profiles with no id gives 0.
        assertEquals(1, gson.fromJson("{\"id\":\"a\"}", Profiles.class).getId());
        assertEquals(0, new Profiles().getId());
        // Before any profile is made current, getProfileType(1) gives null.
        assertNull(Profiles.getProfileType(1));

        // setCurrent writes the role to "profile.role", the pref the profile_type push condition
        // reads; isAdultProfile follows the current profile's role.
        Profiles.setCurrent(adult);
        assertEquals("adult", GlobalVar.GlobalVars().getPrefStr("profile.role"));
        assertTrue(Profiles.isAdultProfile());
        Profiles.setCurrent(kid);
        assertFalse(Profiles.isAdultProfile());
        Profiles.setCurrent(null);
        assertEquals("", GlobalVar.GlobalVars().getPrefStr("profile.role"));
    }

    @Test
    public void deviceNameSettingsAndProfile() {
        // With no device loaded the name part is empty and only the " (Android <release>)" suffix
        // remains.
        assertEquals(" (Android " + Build.VERSION.RELEASE + ")", Device.getName());
        Device.device = gson.fromJson("{\"id\":\"d1\",\"name\":\"Box\",\"profile\":{\"id\":\"p9\"}}", Device.class);
        assertEquals("Box (Android " + Build.VERSION.RELEASE + ")", Device.getName());

        // getSettings gives a non-null object and the same one on each call.
        assertNotNull(Device.device.getSettings());
        assertSame(Device.device.getSettings(), Device.device.getSettings());
        assertNull(Device.device.currentProfile());
        // Serialising writes the nested profile's id back as a flat "profile_id" field.
        assertTrue(gson.toJson(Device.device).contains("\"profile_id\":\"p9\""));
    }

    @Test
    public void deviceListNumbersIdsInFirstSeenOrder() {
        // The numbering counter is shared by every DeviceList parsed in the run, so only
        // differences are checked: "x1" gets some n, "x2" gets n + 1, and "x1" again gets n.
        long first = gson.fromJson("{\"id\":\"x1\"}", DeviceList.class).getId();
        assertEquals(first + 1, gson.fromJson("{\"id\":\"x2\"}", DeviceList.class).getId());
        assertEquals(first, gson.fromJson("{\"id\":\"x1\"}", DeviceList.class).getId());
    }
}
