/*
 * Holds one device record filled by Gson from the JSON keys in its annotations. It also keeps a
 * process-wide map that gives each string id a small numeric id in the order ids are first seen.
 * The nested callback interfaces deliver either a loaded array of records or a single record.
 */
package ag.a24h.api.models;

import ag.common.data.DataObject;
import ag.common.data.ResponseObject;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class DeviceList extends DataObject {
    protected static final String TAG = "DeviceList";
    @SerializedName("id")
    public String id;
    public int index;

    // Maps the string device id to a stable numeric id
    public long getId() {
        // A first lookup of an unseen id misses, so the id is stored under the current map size
        // and the method calls itself once, which then hits. For example, ids "a", "b" and then
        // "a" again yield 0, 1 and 0.
        Integer i = idsMap.get(id);
        if (i == null) {
            idsMap.put(id, idsMap.size());
            return getId();
        }
        return i;
    }

    public static class DeviceProfile extends  DataObject {
        @SerializedName("id")
        public String id;
    }

    @SerializedName("name")
    public String name;
    @SerializedName("serial")
    public String serial;
    @SerializedName("version")
    public String version;
    @SerializedName("application_type")
    public String applicationType;
    @SerializedName("model")
    public String model;
    @SerializedName("vendor")
    public String vendor;
    @SerializedName("device_type")
    public String deviceType;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("login_at")
    public String loginAt;
    @SerializedName("store_source")
    public String storeSource;
    @SerializedName("profile")
    public DeviceProfile profile;
    @SerializedName("profile_id")
    protected String profile_id;

    /**
     * Only profile_id is set here; the nested profile object is left as it was.
     */
    public void setProfile(String id){
        profile_id = id;
    }
    @SerializedName("codec_structure_exist")
    public Boolean codecStructureExist;

    /**
     * Static, so all instances share it, and the shown code never clears it. A given id therefore
     * keeps its number for the life of the process.
     */
    private static final HashMap<String, Integer> idsMap = new HashMap<String, Integer>();

    private static DeviceList[] all;

    public interface loadDevices extends ResponseObject.LoaderResult {
        void onLoad(DeviceList[] items);
    }

    public interface loadDevice extends ResponseObject.LoaderResult {
        void onLoad(DeviceList item);
    }



}
