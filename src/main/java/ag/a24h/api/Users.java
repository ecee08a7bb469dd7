/*
 * Gson-mapped account data with nested provider, currency, source and network records, plus static
 * state for the current user, network, provider and subscription list. The static helpers answer
 * guest, parental-code and support-contact questions from that state and treat a missing user or
 * network as not set. Subscriptions are read once from preferences, cached as JSON text, and
 * parsed into int arrays on demand.
 */
package ag.a24h.api;

import ag.common.data.DataObject;
import ag.common.data.ResponseObject;
import ag.common.tools.GlobalVar;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class Users extends DataObject {

    private final static String TAG = "Users";

    public static class Provider extends DataObject {
        @SerializedName("name")
        public String name;
        @SerializedName("id")
        public Long id;
        @SerializedName("phone_mask")
        public String phoneMask;
        @SerializedName("is_allow_additional_packets_without_base")
        public boolean isAllowAdditionalPacketsWithoutBase;
        @SerializedName("is_have_purchases")
        public boolean isHavePurchases;
        @SerializedName("free_channels_count")
        public int freeChannelsCount;
        @SerializedName("proxy")
        public String proxy;

        @SerializedName("landing")
        public Landing landing;

        @SerializedName("auto_auth")
        public String autoAuth;

        @SerializedName("currency")
        public Currency currency;

        /**
         * Current provider shared across the app, set through setCurrent.
         */
        protected static Provider current;

        /**
         * Stores the provider and writes its id to the provider.id preference only when it differs
         * from the stored value, which defaults to 0; null clears current and leaves the
         * preference alone.
         */
        public static void setCurrent(Provider provider) {
            current = provider;
            if (current != null && GlobalVar.GlobalVars().getPrefLong("provider.id", 0) != current.id)
                GlobalVar.GlobalVars().setPrefLong("provider.id", current.id);
        }
        public static Provider getCurrent() {
            return current;
        }
        /**
         * False while no provider is set.
         */
        public static boolean isHavePurchases() { return current != null ? current.isHavePurchases : false; }

        public static class Landing extends DataObject {
            @SerializedName("shortname")
            public String shortname;
            @SerializedName("url")
            public String url;
            @SerializedName("logo")
            public String logo;
            @SerializedName("login")
            public Login login;
            @SerializedName("support")
            public Support support;
            @SerializedName("free_channels_count")
            public String freeChannelsCount;

            public static class Support  extends DataObject {
                @SerializedName("phone")
                public String phone = "";
                @SerializedName("email")
                public String email = "";
                @SerializedName("url")
                public String url = "";
            }
        }
    }

    public static class Currency extends DataObject {
        @SerializedName("ASCII_NAME")
        public String asciiNAME;

        @SerializedName("ISO_CODE")
        public String isoCode;

        @SerializedName("UTF_NAME")
        public String utfNAME;

        @SerializedName("FORMAT")
        public String format;
    }

    static public class Login {
        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
    }

    @SerializedName("id")
    public long id;
    @SerializedName("username")
    public String username;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    @SerializedName("is_guest")
    public boolean is_guest;
    @SerializedName("parental_status")
    public String parentalStatus;

    @SerializedName("last_name")
    public String last_name;
    @SerializedName("first_name")
    public String first_name;

    @SerializedName("timezone")
    public String timezone;
    @SerializedName("timezone_utcoffset")
    public int timezone_utcoffset;

    @SerializedName("parental_code")
    public String parental_code;
    @SerializedName("provider_uid")
    public String provider_uid;

    @SerializedName("provider")
    public Provider provider;
    @SerializedName("sources")
    public Sources[] sources;

    @SerializedName("is_testuser")
    public boolean isTestUser;

    public static boolean globalAllowGuest = true;
    public static boolean payAvailable = true;
    /**
     * Cached subscription JSON text; null means not read yet, and getCurrentUserSubscriptions
     * fills it on the first call.
     */
    public static String subscriptions;

    public static void setGlobalAllowGuest(boolean globalAllowGuest) {
        Users.globalAllowGuest = globalAllowGuest;
    }

    /**
     * Parses the subscription JSON as an int array. For example, "[3,7]" gives {3, 7}. Malformed
     * JSON is logged and gives an empty array, and so do empty text and "null".
     */
    public static int[] getCurrentUserSubscriptionsArray() {
        int[] ints = {};

        try {
            ints = new Gson().fromJson(getCurrentUserSubscriptions(), int[].class);
        } catch (JsonSyntaxException e) {
            Log.i(TAG, "JsonSyntaxException", e);
        }

        return ints != null ? ints : new int[]{};
    }

    public static String getCurrentUserSubscriptions() {
        // Reads the preference only while the cache is null, so later calls return the cached text
        // until subscriptions is reset.
        if (subscriptions == null) {
            subscriptions = getCurrentUserSubscriptionsInternal();
            Log.i(TAG, ">subscriptions: " + subscriptions);

            // Writes back what was read, so a missing preference is saved as "[]" once a user is
            // loaded.
            if (user != null)
                GlobalVar.GlobalVars().setPrefStr("user.subscription", subscriptions);
        }

        return subscriptions;
    }

    public static String getCurrentUserSubscriptionsInternal() {
        // Defaults to the empty JSON array "[]" when the preference is unset.
        return GlobalVar.GlobalVars().getPrefStr("user.subscription", "[]");
    }

    /**
     * True only for a loaded user with a non-empty parental code.
     */
    public static boolean HasParentCode() {
        return user != null && user.parental_code != null && !user.parental_code.isEmpty();
    }

    /**
     * NotSet and set test parentalStatus for "notset" and "set"; any other status, a null status
     * or no user gives false from both.
     */
    public static boolean NotSet() {
        return user != null && "notset".equals(user.parentalStatus);
    }


    public static boolean set() {
        if (user != null) {
            Log.i(TAG, "parentalStatus: " + user.parentalStatus);
            return "set".equals(user.parentalStatus);
        }
        return false;
    }

    /**
     * Current user and network; null means not loaded, and the helpers here then return false or
     * empty values.
     */
    public static Users user;
    public static Network network;

    public interface UserLoad extends ResponseObject.LoaderResult {
        void onLoad(Users item);
    }

    public static class Sources extends DataObject {
        @SerializedName("id")
        public String id;
        @SerializedName("amount")
        public float amount;
    }

    public static boolean isGuest() {
        if (user != null)
            return user.is_guest;

        return false;
    }

    public static class Network extends DataObject {
        @SerializedName("static_url")
        public String static_url;
        @SerializedName("media_url")
        public String media_url;
        @SerializedName("net")
        public String net;

        @SerializedName("wamp")
        public WAMP wamp;

        @SerializedName("speedtest_url")
        public String speedTestUrl;

        @SerializedName("remote")
        public String remote;

        @SerializedName("provider")
        public Provider provider;

        @SerializedName("timestamp")
        public long timestamp;
        public long loadTime;

        @SerializedName("country")
        public String country;
        @SerializedName("city")
        public String city;
        @SerializedName("timezone")
        public String timezone;
        @SerializedName("is_registration_allowed")
        public boolean is_registration_allowed;
        @SerializedName("is_guest_allowed")
        public boolean is_guest_allowed;
        @SerializedName("promo_days")
        public int promo_days;
        @SerializedName("privacy")
        public String privacy;
        @SerializedName("agreement")
        public String agreement;
        @SerializedName("terms")
        public String terms;

        /**
         * Named default_ because default is a Java keyword; the JSON key is still "default".
         */
        @SerializedName("default")
        public Default default_;


        /**
         * Checks the network's provider only, not the user's; true only for a non-empty auto_auth
         * value.
         */
        public static boolean isAutoAuth() {
            return Users.network != null && Users.network.provider != null && Users.network.provider.autoAuth != null && !Users.network.provider.autoAuth.isEmpty();
        }

        /**
         * Returns a support contact, preferring a phone over an email, from the user's provider
         * when a user is loaded and otherwise the network's provider, with network defaults
         * filling gaps; with no network it returns "". E.g. provider phone "" with email "a@b" and
         * default phone "555" gives "555", since the default phone is tried before the provider
         * email.
         */
        public static String support() {
            String ret = "";

            if (Users.network != null) {
                // A loaded user whose provider is null takes the defaults-only branch below, even
                // if the network has a provider.
                Users.Provider provider = Users.user == null ? Users.network.provider : Users.user.provider;
                // Missing network defaults read as empty values.
                Default.Support defaults = Users.network.default_ != null && Users.network.default_.support != null ? Users.network.default_.support : new Default.Support();
                if (provider != null && provider.landing != null && provider.landing.support != null) {
                    ret = provider.landing.support.phone != null && !provider.landing.support.phone.isEmpty() ? provider.landing.support.phone : defaults.phone;
                    // The email is tried only when both phones are empty; a null provider email
                    // falls back to the default email, while an empty one is returned as is.
                    if (ret.isEmpty())
                        ret = provider.landing.support.email == null ? defaults.email : provider.landing.support.email;
                }
                else {
                    // Without any provider support data, only the network defaults are used, and
                    // each missing value becomes "".
                    ret = defaults.phone != null && !defaults.phone.isEmpty() ? defaults.phone : "";
                    if (ret.isEmpty())
                        ret = defaults.email == null ? "" : defaults.email;
                }
            }

            Log.i(TAG, "support: " + ret);
            return ret;
        }

        /**
         * Network-level fallbacks read by support when the provider lacks contact data.
         */
        static public class Default {
            @SerializedName("login")
            public Users.Login login;
            @SerializedName("logo")
            public String logo;
            @SerializedName("support")
            public Support support;

            /**
             * The empty-string initializers keep fields non-null when the JSON omits them, and in
             * the instance support creates when no defaults are loaded.
             */
            static public class Support {
                @SerializedName("url")
                public String url = "";
                @SerializedName("phone")
                public String phone = "";
                @SerializedName("email")
                public String email = "";
            }
        }

        static public class WAMP extends DataObject {
            @SerializedName("router")
            public String router;
            @SerializedName("realm")
            public String realm;
        }
    }

    public interface NetworkLoad extends ResponseObject.LoaderResult {
        void onLoad(Network items);
    }

    /**
     * Request body for one packet with renew fixed to true, e.g. new AddPacket(5) serializes as
     * {"packet_id":5,"renew":true}.
     */
    static class AddPacket extends DataObject {
        @SerializedName("packet_id")
        final long packet_id;
        @SerializedName("renew")
        final boolean renew;
        AddPacket(long id) {
            this.packet_id = id;
            this.renew = true;
        }
    }
}
