/*
 * Gson-mapped profile entry with a string id and an embedded Profile that carries the numeric id,
 * role and display data. Static state holds the loaded list, the current selection and a map that
 * gives each string id a small numeric id for getId. setCurrent saves the current role to
 * preferences, and the lookups search the list by string id or by embedded numeric id.
 */
package ag.a24h.api;

import ag.common.data.DataObject;
import ag.common.data.ResponseObject;
import ag.common.tools.GlobalVar;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Profiles extends DataObject {

    private static final String TAG = "Profiles";

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("background")
    public String background;
    /**
     * Shared across all instances and never cleared here; numbering starts at 1 and follows the
     * order in which getId first sees each id.
     */
    private static final HashMap<String, Integer> ProfilesUIDS = new HashMap<>();
    public static HashMap<String, Integer> getProfilesUIDS() { return ProfilesUIDS; }
    static private int ProfilesUIDSCount = 1;

    public String getStrId() {
        return id;
    }

    @Override
    public long getId() {
        // E.g. if getId first sees "a" and then "b", they get 1 and 2, and "a" keeps 1 on later
        // calls; a null id gives 0.
        if (id == null) return 0;
        if (ProfilesUIDS.get(id) == null)
            ProfilesUIDS.put(id, ProfilesUIDSCount++);
        return ProfilesUIDS.get(id) == null ? 0 : ProfilesUIDS.get(id);
    }

    public static class Profile extends DataObject {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
        @SerializedName("icon")
        public String icon;
        @SerializedName("background")
        public String background;
        @SerializedName("description")
        public String description;
        @SerializedName("role")
        public String role;

        @Override
        public long getId() {
            // Unboxes id, so a Profile deserialized without an id throws NullPointerException.
            return id;
        }
    }

    @SerializedName("profile")
    public Profile profile;

    private static Profiles current;
    public static Profiles getCurrent() {
        return current;
    }

    public static void setCurrent(Profiles current) {
        Profiles.current = current;
        // No current profile or no embedded profile stores an empty role; a null role is stored as
        // null.
        String role = current != null && current.profile != null ? current.profile.role : "";
        Log.i(TAG, "role: " + role);

        GlobalVar.GlobalVars().setPrefStr("profile.role", role);
    }

    public static boolean isAdultProfile() {
        return current != null && current.isAdult();
    }

    public boolean isAdult() {
        return profile != null && profile.role != null && "adult".equals(profile.role);
    }

    /**
     * Matches the numeric id of the embedded Profile, not the string id that getProfile uses.
     * Returns null until the list is loaded.
     */
    public static Profiles getProfileType(long profile_id) {
        if (all == null) return null;
        for (Profiles item : all) {
            if (item.profile.id == profile_id) {
                return item;
            }
        }

        return null;
    }

    static Profiles getProfile(String id) {
        if (all != null) {
            for (Profiles item : all) {
                // A null argument matches nothing, but every list entry needs a non-null id.
                if (item.id.equals(id))
                    return item;
            }
        }
        return null;
    }

    /**
     * Null until assigned; both lookups return null meanwhile.
     */
    private static Profiles[] all;

    public interface LoadProfiles extends ResponseObject.LoaderResult {
        void onLoad(Profiles[] items);
    }

    public interface LoadProfile extends ResponseObject.LoaderResult {
        void onLoad(Profiles items);
    }

    public interface LoadProfilesType extends ResponseObject.LoaderResult {
        void onLoad(Profile[] items);
    }
}
