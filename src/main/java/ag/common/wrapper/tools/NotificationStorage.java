/*
 * Persistent queue of PushNotification objects, stored as one JSON array in the
 * "push_notification" preference. Each mutator (add, remove, removeId) writes the whole list back
 * through save. add also reloads the list from preferences before appending. get reads the user's
 * provider, role, stat and subscriptions from preferences. It then scans the queue for the first
 * entry whose access check and time window allow delivery, deleting expired entries as it goes.
 */
package ag.common.wrapper.tools;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;

import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class NotificationStorage {

    private static final String TAG = NotificationStorage.class.getSimpleName();
    /**
     * The one date format that save writes and restore reads.
     */
    private static final String DATE_FORMAT = "MMM dd, yyyy HH:mm:ss";
    /**
     * In-memory copy of the stored queue; restore replaces it wholesale rather than merging.
     */
    private ArrayList<PushNotification> pushNotifications = new ArrayList<>();

    /**
     * Loads at construction, so a new instance starts with whatever the preference holds.
     */
    public NotificationStorage() {
        restore();
    }

    /**
     * Gson iterates the list while serializing, and a concurrent change throws
     * ConcurrentModificationException. That exception is only logged, and the previous preference
     * value stays in place.
     */
    protected synchronized void save() {
        try {
            Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

            String json = gson.toJson(pushNotifications);
            Log.i(TAG, "save: " + json);
            GlobalVar.GlobalVars().setPrefStr("push_notification", json);
            Log.i(TAG, "size: " + pushNotifications.size());
        } catch (ConcurrentModificationException e) {
            Log.i(TAG, "ConcurrentModificationException", e );
        }
    }

    /**
     * A missing or empty preference gives an empty list. Unparseable JSON is logged and also
     * yields an empty list, which the next save overwrites in storage.
     */
    protected void restore() {
        String pushNotificationStr = GlobalVar.GlobalVars().getPrefStr("push_notification");
        Log.i(TAG, "restore:" + pushNotificationStr);
        if(pushNotificationStr==null || pushNotificationStr.isEmpty()) {
            Log.i(TAG, "restore empty");
            pushNotifications = new ArrayList<>();
            return;
        }

        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        // The anonymous subclass captures the generic element type, so Gson builds
        // PushNotification objects instead of plain maps.
        Type typeToken = new TypeToken<ArrayList<PushNotification>>() {}.getType();

        try {
            Log.i(TAG, "type: " + typeToken);
            pushNotifications = gson.fromJson(pushNotificationStr, typeToken);
        } catch (Exception e) {
            Log.i(TAG, "Exception:", e);
            pushNotifications = new ArrayList<>();
        }
        Log.i(TAG, "restore size: " + pushNotifications.size());
    }

    /**
     * Reloads first so the append starts from what preferences hold, then persists. A null
     * argument throws NullPointerException at the log line.
     */
    public void add(PushNotification pushNotification) {
        restore();
        Log.i(TAG, "Add: " + pushNotification.id);
        pushNotifications.add(pushNotification);
        save();
    }

    public int size() {
        int size = pushNotifications.size();
        Log.i(TAG, "size: " + size);
        return size;
    }

    /**
     * Removes only the first entry with a matching id; the list is saved even when nothing
     * matched.
     */
    public void removeId(int id) {
        PushNotification pushNotification = null;
        for (PushNotification pushNotificationItem : pushNotifications) {
            if (pushNotificationItem.id == id) {
                pushNotification = pushNotificationItem;
                break;
            }
        }
        if (pushNotification != null)
            pushNotifications.remove(pushNotification);
        Log.i(TAG, "remove size: " + pushNotifications.size());
        save();
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to the argument; the list is saved
     * whether or not one was found.
     */
    public void remove(PushNotification pushNotification) {
        Log.i(TAG, "remove: " + pushNotification.id);
        pushNotifications.remove(pushNotification);
        Log.i(TAG, "remove size: " + pushNotifications.size());
        save();
    }

    /**
     * Subscriptions default to "[]", which gives an empty array. Malformed JSON is logged and also
     * leaves the empty array.
     */
    public PushNotification get() {
        int[] subscriptions = {};
        String subscriptionsStr = GlobalVar.GlobalVars().getPrefStr("user.subscription", "[]");
        try {
            subscriptions = new Gson().fromJson(subscriptionsStr, int[].class);
        } catch (JsonSyntaxException e) {
            Log.i(TAG, "JsonSyntaxException:", e );
        }

        return get(
                (int) GlobalVar.GlobalVars().getPrefLong("provider.id", 0),
                GlobalVar.GlobalVars().getPrefStr("profile.role"),
                GlobalVar.GlobalVars().getPrefStr("user.stat"),
                subscriptions);
    }

    public PushNotification get(int provider_id, String role, String stat, int[] subscription) {
        return  get(0,provider_id, role, stat, subscription);
    }
    /**
     * Recursive scan from index. With [A (access false), B (expired), C (ready)]: A is skipped, B
     * is removed and the scan restarts at 0, A is skipped again, and C is returned. The result is
     * null once index reaches size.
     */
    public PushNotification get(int index, int provider_id, String role, String stat, int[] subscription) {
        PushNotification pushNotification = null;
        if (size() > index) {
            pushNotification = pushNotifications.get(index);

            Log.i(TAG, "pushNotification.access: " + pushNotification.access());
            Log.i(TAG, "timeToLive:" + pushNotification.timeToLive );
            Log.i(TAG, "timeStart: " + pushNotification.timeStart);
            if (!pushNotification.access()) {
                return get(index + 1, provider_id,role, stat, subscription);
            }
            // Removing shifts later entries down and saves, so the scan restarts from index 0
            // instead of index + 1.
            if (pushNotification.timeToLive != null && pushNotification.timeToLive.getTime() < System.currentTimeMillis()) {
                Log.i(TAG, "remove timeToLive:" + pushNotification.timeToLive);
                remove(pushNotification);
                return get(provider_id,role, stat, subscription);
            }
            // An entry whose start time lies in the future stays queued and is passed over for
            // now.
            if (pushNotification.timeStart != null && pushNotification.timeStart.getTime() > System.currentTimeMillis()) {
                Log.i(TAG, "timeStart: next");
                return get(index + 1, provider_id,role, stat, subscription);
            }
            Log.i(TAG, "get ok: " + pushNotification.id);
        }
        return pushNotification;
    }
}
