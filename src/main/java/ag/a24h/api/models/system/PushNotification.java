/*
 * Models a push notification filled from JSON and decides whether this install should show it.
 * access() first checks each restriction against the installed app's version name or code, then
 * each condition against the provider, profile, user state, user id, device vendor and
 * subscriptions. The first rule that fails stops evaluation and leaves its key in skipCondition.
 * Call access() before getSkipCondition(), which is empty until a rule has failed.
 */
package ag.a24h.api.models.system;

import ag.a24h.api.Device;
import ag.a24h.api.Profiles;
import ag.a24h.api.Users;
import ag.common.data.DataObject;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.Date;

public class PushNotification extends DataObject {
    private static final String TAG = PushNotification.class.getSimpleName();

    public PushNotification() {
    }

    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("body")
    public String body;

    @SerializedName("destination")
    public Destination destination;

    @SerializedName("action")
    public String action;

    @SerializedName("icon")
    public String icon;

    @SerializedName("icon_type")
    public int iconType;

    @SerializedName("video_preview")
    public String videoPreview;

    @SerializedName("preview")
    public String preview;

    @SerializedName("time_to_live")
    public Date timeToLive;

    @SerializedName("time_start")
    public Date timeStart;

    @SerializedName("conditions")
    public Condition[] conditions;

    @SerializedName("restrictions")
    public Restriction[] restrictions;

    @SerializedName("not_public")
    public Boolean notPublic = false;

    /**
     * Set only when access() returns false and never reset by a later passing call, so it can hold
     * a key from an earlier check.
     */
    private String skipCondition = "";

    public String getSkipCondition() {
        return skipCondition;
    }

    /**
     * Restrictions are checked before conditions, and a null array means there are no rules of
     * that kind.
     */
    public boolean access() {
        if (restrictions != null) {
            for (Restriction restriction : restrictions) {
                if (!restriction.access()) {
                    this.skipCondition = restriction.key;
                    return false;
                }
            }
        }
        // With no conditions, passing all restrictions is enough to show the notification.
        if (conditions == null) return true;
        for (Condition condition : conditions) {
            if (!condition.access()) {
                this.skipCondition = condition.key;
                return false;
            }
        }
        return true;
    }

    public static class Restriction extends DataObject {
        @SerializedName("key")
        public String key;
        @SerializedName("values")
        public String value;
        @SerializedName("type_of_comparison")
        public String typeOfComparison;

        /**
         * Only the "app_version" and "app_build" keys are checked. Any other key, or having no
         * current activity, passes. A missing package entry is rethrown unchecked rather than
         * treated as a pass.
         */
        private boolean access() {
            Activity activity = WinTools.CurrentActivity();
            if (activity != null) {
                PackageInfo pinfo = null;
                try {
                    pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                if (pinfo != null) {
                    switch (key) {
                        case "app_version":
                            return checkValue(pinfo.versionName);
                        case "app_build":
                            // versionCode is an int, so this call picks the numeric overload,
                            // while versionName uses the dotted-string one.
                            return checkValue(pinfo.versionCode);
                    }
                }
            }
            return true;
        }

        /**
         * value is parsed as a long. "low" passes when the build is at most the limit, and "hi"
         * passes when it is above the limit. For value "120" and build 118, "low" gives 120 >=
         * 118, which is true, and "hi" gives false. An unparseable value or an unknown comparison
         * passes.
         */
        private boolean checkValue(int build) {
            long limit;
            try {
                limit = Long.parseLong(value);
                switch (typeOfComparison) {
                    case "eq":
                        Log.i(TAG, String.format("eq %d = %d = %d", limit, build, build == limit ? 1 : 0));
                        return build == limit;
                    case "low":
                        Log.i(TAG, String.format("low %d >= %d = %d", limit, build, limit >= build ? 1 : 0));
                        return limit >= build;
                    case "hi":
                        Log.i(TAG, String.format("hi %d < %d = %d", limit, build, limit < build ? 1 : 0));
                        return limit < build;
                }
            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException", e);
            }
            return true;
        }

        /**
         * "low" and "hi" compare dotted versions part by part, numbers as numbers, so "1.10" is
         * above "1.9". Unlike the build check, an unknown comparison fails here.
         */
        private boolean checkValue(String version) {
            switch (typeOfComparison) {
                case "eq":
                    // "eq" is an exact string match, so "2.0" does not equal "2.0.0" here,
                    // although compareVersions would treat them as equal.
                    Log.i(TAG, String.format("eq %s = %s = %s", value, version, value.equals(version) ? "true" : "false"));
                    return version.equals(value);
                case "low":
                    Log.i(TAG, String.format("low %s >= %s = %d", value, version, compareVersions(value, version)));
                    // For value "2.3" and installed "2.10", the second parts compare 3 against 10,
                    // which is negative. So "low" fails and "hi" passes.
                    return compareVersions(value, version) >= 0;
                case "hi":
                    Log.i(TAG, String.format("hi %s < %s = %d", value, version, compareVersions(value, version)));
                    return compareVersions(value, version) < 0;
            }
            return false;
        }

        /**
         * Missing parts count as "0"; parts that are not both numbers compare as text.
         */
        private static int compareVersions(String v1, String v2) {
            // The dot is escaped because split takes a regular expression.
            String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
            for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
                String a = i < p1.length ? p1[i] : "0", b = i < p2.length ? p2[i] : "0";
                // BigInteger keeps very long digit runs from overflowing. A part such as "1-beta"
                // is not all digits, so it falls back to String.compareTo. For "1.0" against "1",
                // the missing second part becomes "0", so the result is 0.
                int c = a.matches("\\d+") && b.matches("\\d+") ? new BigInteger(a).compareTo(new BigInteger(b)) : a.compareTo(b);
                if (c != 0) return c;
            }
            return 0;
        }

    }

    /**
     * A condition's included flag sets the outcome when the current value is among values; when
     * the value is absent, the outcome is the opposite.
     */
    public static class Condition extends DataObject {
        @SerializedName("key")
        public String key;

        @SerializedName("values")
        public String[] values;

        @SerializedName("included")
        public boolean included;

        /**
         * Matching is exact and case-sensitive, with no trimming.
         */
        private boolean checkValue(String s) {
            for (String v : values) {
                if (v.equals(s)) return true;
            }
            return false;
        }

        /**
         * Prefers the loaded user's provider and otherwise reads the saved "provider.id"
         * preference. With nothing saved, this gives "0".
         */
        protected String providerId() {
            if (Users.user != null && Users.user.provider != null) {
                return String.valueOf(Users.user.provider.id);
            } else {
                return String.valueOf(GlobalVar.GlobalVars().getPrefLong("provider.id", 0));
            }
        }

        /**
         * Falls back to the saved "profile.role" preference when no current profile is loaded.
         */
        protected String profileType() {
            if (Profiles.getCurrent() != null && Profiles.getCurrent().profile != null) {
                return Profiles.getCurrent().profile.role;
            } else {
                return GlobalVar.GlobalVars().getPrefStr("profile.role");
            }
        }

        protected String getUserState() {
            return GlobalVar.GlobalVars().getPrefStr("user.stat");
        }

        /**
         * With no loaded user, subscriptions come from a JSON int array saved in preferences.
         * Malformed JSON, empty text and "null" yield an empty array.
         */
        protected int[] getCurrentUserSubscriptionsArray() {
            if (Users.user != null) {
                return Users.getCurrentUserSubscriptionsArray();
            } else {
                String s = GlobalVar.GlobalVars().getPrefStr("user.subscription", "[]");
                try {
                    int[] subscriptions = new Gson().fromJson(s, int[].class);
                    if (subscriptions != null) return subscriptions;
                } catch (JsonSyntaxException e) {
                    Log.i(TAG, "JsonSyntaxException", e);
                }
                return new int[]{};
            }
        }

        /**
         * An unrecognised key returns included unchanged, so such a condition passes when included
         * is true and blocks when it is false. For example, key "provider_id" with values ["5"],
         * included false and provider 5 returns false.
         */
        private boolean access() {
            switch (this.key) {
                case "provider_id":
                    String id = providerId();
                    Log.i(TAG, "providerId: " + id);
                    return (checkValue(id)) ? this.included : !this.included;
                case "profile_type":
                    String profileType = profileType();
                    Log.i(TAG, "profileType: " + profileType);
                    return (checkValue(profileType)) ? this.included : !this.included;
                case "user_state":
                    String userState = getUserState();
                    Log.i(TAG, "notification_condition_skip_ |userState:" + userState);
                    return (checkValue(userState)) ? this.included : !this.included;
                case "group":
                    if (Users.user != null) {
                        // The group is the last digit of the user id, so id 1234 gives "4". With
                        // no loaded user, the condition fails whatever included is.
                        String group = String.valueOf(Users.user.id % 10);
                        Log.i(TAG, "notification_group_ |groupID:" + group);
                        return (checkValue(group)) ? this.included : !this.included;
                    }
                    return false;
                case "vendor":
                    if (Device.device != null) {
                        // The vendor is lowercased before matching, so values must be lowercase. A
                        // null vendor becomes the text "null".
                        String vendor = String.valueOf(Device.device.vendor).toLowerCase();
                        return (checkValue(vendor)) ? this.included : !this.included;
                    }
                    return false;
                case "profile_id":
                    // Without a current profile this condition passes, whereas the group and
                    // vendor conditions fail when their data is missing.
                    if (Profiles.getCurrent() != null && Profiles.getCurrent().profile != null) {
                        String value = String.valueOf(Profiles.getCurrent().profile.id);
                        return (checkValue(value)) ? this.included : !this.included;
                    }
                    return true;
                case "packet_id":
                    int[] subscriptions = getCurrentUserSubscriptionsArray();
                    // Returns included on the first subscribed packet found in values. An empty
                    // subscription array yields !included.
                    for (int packet : subscriptions) {
                        Log.i(TAG, "packet:" + packet);
                        if (checkValue(String.valueOf(packet))) {
                            Log.i(TAG, "notification_condition_skip_ |packet:" + packet);
                            return this.included;
                        }
                    }
                    return !this.included;
            }
            return this.included;
        }
    }
}
