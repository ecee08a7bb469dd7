/*
 * Gson-mapped device record with nested settings, push notification and network interface data,
 * plus static helpers built around one shared current device. The static device field feeds
 * getName and currentProfile, and currentProfile resolves the profile through the loaded Profiles
 * list. getInterfaces reads the host's network interfaces into Interface records, and
 * getNotification wraps the stored push token in a request body.
 */
package ag.a24h.api;

import ag.a24h.api.models.DeviceList;
import ag.common.data.DataObject;
import ag.common.data.ResponseObject;
import ag.common.tools.GlobalVar;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Device extends DeviceList {
    private static final String TAG = "Device";
    /**
     * Shared current device; getName and currentProfile read this field, not the instance they are
     * called on.
     */
    public static Device device;

    @SerializedName("settings")
    private Settings settings;

    @SerializedName("notification")
    private Notification notification;

    @SerializedName("interfaces")
    public Interface[] interfaces;

    public static String getName() {
        // Gives the device name followed by the Android release, e.g. name "Box" on release 11
        // gives "Box (Android 11)"; with no device set the result is " (Android 11)" with a
        // leading space.
        StringBuilder version = new StringBuilder();
        if (device != null) {
            version.append(device.name);
        }
        version.append(" ");
        version.append("(Android ").append(Build.VERSION.RELEASE).append(")");

        String ret = version.toString();
        Log.i(TAG, "name: " + ret);
        return ret;
    }

    public static class Action implements Serializable {
        @SerializedName("action")
        public String action;

        public Action(String action) {
            this.action = action;
        }
    }

    public static class Interface extends DataObject {
        @SerializedName("id")
        String id;
        @SerializedName("name")
        String name;

        @SerializedName("mac")
        String mac;

        public String getMac() {
            return mac;
        }
    }

    /**
     * Creates an empty Settings on first access when the JSON had none and keeps it on this
     * device, so the result is never null.
     */
    public Settings getSettings() {
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    public static class Settings extends DataObject {
        @SerializedName("sleepTimer")
        public Integer sleepTimer;

        @SerializedName("streamType")
        StreamType streamType;
        @SerializedName("streamAspect")
        StreamAspect streamAspect;
        @SerializedName("tvOnly")
        public Boolean tvOnly;

        @SerializedName("parentalControl")
        public Boolean parentalControl;
        @SerializedName("referrer_url")
        public String referrer_url;
        @SerializedName("startVersion")
        public int startVersion;

        static class StreamType extends DataObject {
            @SerializedName("accept")
            public String[] accept = {"hls", "local_low", "local"};

            @SerializedName("value")
            String value;
        }

        static class StreamAspect extends DataObject {
            @SerializedName("accept")
            public String[] accept = {"original", "zoom", "wide", "letterbox"};
            @SerializedName("value")
            String value;
        }

        @SerializedName("unique_id")
        public String uniqueID;
    }

    /**
     * Copies the embedded profile's id into profile_id when present, then finds that id in the
     * loaded Profiles list; returns null when no id is known or nothing matches. The static device
     * must be set first, since it is dereferenced directly.
     */
    public Profiles currentProfile() {
        if (device.profile != null && device.profile.id != null) {
            device.profile_id = device.profile.id;
        }

        if (device.profile_id == null)
            return null;

        return Profiles.getProfile(device.profile_id);
    }

    public interface loadDevice extends ResponseObject.LoaderResult {
        void onLoad(Device device);
    }

    /**
     * Lists each network interface with its position as id, its display name and its hardware
     * address; any failure, including a linkage error or running out of memory, gives an empty
     * array instead of a partial one.
     */
    private static Interface[] getInterfaces() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            Interface[] items = new Interface[interfaces.size()];

            int index = 0;
            for (NetworkInterface networkInterface : interfaces) {
                // Used when the interface reports no hardware address.
                String mac = "00:00:00:00:00:00";
                byte[] address = networkInterface.getHardwareAddress();

                if (address != null) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : address) {
                        // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0a
                        // and 0xff give "0A:FF:" before the trailing colon is removed.
                        builder.append(String.format("%02X:", b));
                    }
                    // An empty address array leaves the builder empty, so there is no colon to
                    // drop and the MAC is the empty string.
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    mac = builder.toString();
                }

                Interface item = new Interface();
                item.id = String.valueOf(index);
                item.mac = mac;
                item.name = networkInterface.getDisplayName();
                items[index++] = item;
            }

            return items;
        } catch (NoSuchFieldError | NoClassDefFoundError | NoSuchMethodError | OutOfMemoryError e) {
            Log.i(TAG, "NoSuchFieldError", e);
        }
        catch (Exception e) {
            Log.i(TAG, "Exception", e);
        }

        return new Interface[0];
    }

    static class Notification extends DataObject {
        @SerializedName("token")
        String token;
        @SerializedName("notification_type")
        String notificationType;
    }

    static class DeviceNotification extends DataObject {
        @SerializedName("notification")
        public Device.Notification notification;
    }

    /**
     * Returns a body like {"notification":{"token":"...","notification_type":"android_stb"}} built
     * from the push_token preference, or null when no token is stored.
     */
    private DeviceNotification getNotification() {
        String token = GlobalVar.GlobalVars().getPrefStr("push_token", null);
        if (token != null) {
            Log.i(TAG, "/device notification:" + token);

            Device.Notification notification = new Device.Notification();
            notification.notificationType = "android_stb";
            notification.token = token;

            DeviceNotification item = new DeviceNotification();
            item.notification = notification;

            Log.i(TAG, "notification:" + new Gson().toJson(item));
            return item;
        }

        return null;
    }

}
