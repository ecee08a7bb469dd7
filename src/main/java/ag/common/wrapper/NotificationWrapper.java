/*
 * Queues push notifications and shows them as Android system notifications, with a throttle
 * between sends. Incoming pushes go through setPushNotification into one shared
 * NotificationStorage, which persists them to preferences. runNotification is meant to be called
 * repeatedly; when the throttle allows, it takes the first deliverable entry and hands it to
 * AppNotifyManager.send. It then removes that entry from storage. The class also creates
 * notification channels on API 26 and above, and lazily caches channel ids that are read from
 * preferences.
 */
package ag.common.wrapper;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.tools.NotificationStorage;
import ag.service.AppNotifyManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import ru.ag.mobilewebv3common.R;

public class NotificationWrapper extends Wrapper {

    private static final String TAG = NotificationWrapper.class.getSimpleName();
    /**
     * Filled lazily by getChannelId; null means it has not been built yet.
     */
    public static String CHANNEL_ID;
    private static final NotificationStorage notificationStorage = new NotificationStorage();

    /**
     * Zero means the value has not been loaded, so each getter rereads preferences for as long as
     * the stored value is also 0.
     */
    private static long AndroidChannelId = 0;
    private static long AndroidTvChannelId = 0;

    /**
     * Milliseconds timestamp that runNotification compares against; it starts at 0, so the first
     * check always passes.
     */
    private static long notificationTime = 0L;

    public static NotificationStorage getNotificationStorage() { return notificationStorage; }
    /**
     * Reads the key "AndroidTVChannel", which differs from the "AndroidTvChannelId" key used
     * below, so setAndroidTvChannelId does not change what this returns.
     */
    public static long getAndroidChannelId() {
       if(AndroidChannelId==0)
           AndroidChannelId = GlobalVar.GlobalVars().getPrefLong("AndroidTVChannel",0);

       return AndroidChannelId;

    }

    public static long getAndroidTVChannelId() {
        if(AndroidTvChannelId==0)
            AndroidTvChannelId = GlobalVar.GlobalVars().getPrefLong("AndroidTvChannelId",0);
        return AndroidTvChannelId;
    }

    /**
     * Updates the cache and persists the value, so the getter returns it after a restart as well.
     */
    public static void setAndroidTvChannelId(long androidTvChannelId)
    {
        AndroidTvChannelId = androidTvChannelId;
        GlobalVar.GlobalVars().setPrefLong("AndroidTvChannelId", AndroidTvChannelId);
    }

    public static void setPushNotification(PushNotification pushNotification) {
        notificationStorage.add(pushNotification);
    }

    /**
     * Built once from the application package name, e.g. package "x.y" gives "x.y_alert".
     */
    public static String getChannelId() {
        if(CHANNEL_ID == null) {
            CHANNEL_ID =  GlobalVar.GlobalVars().app().getPackageName() + "_alert";
        }
        return CHANNEL_ID;
    }

    /**
     * Below API 26 notification channels do not exist, so nothing is registered there.
     */
    public static void initAlertChannel()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel alert_channel = new NotificationChannel(NotificationWrapper.getChannelId(), GlobalVar.GlobalVars().app().getString(R.string.app_name),  NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) GlobalVar.GlobalVars().app().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(alert_channel);
        }
    }

    /**
     * Returns the channel id used by AppNotifyManager.sendInternal, or null below API 26. On newer
     * versions the "channel_rec" preference acts as a created-once marker: the channel is built
     * only while it is empty, and afterwards the stored id is returned.
     */
    public static String initChannelsRecommend() {
        String channelRec = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelRec = GlobalVar.GlobalVars().getPrefStr("channel_rec");
            if (channelRec.isEmpty()) {
                NotificationManager mNotificationManager = GlobalVar.GlobalVars().app().getSystemService(NotificationManager.class);
                // Same string as getChannelId(), so this method and initAlertChannel address one
                // channel id.
                String id = GlobalVar.GlobalVars().app().getPackageName() + "_alert";
                CharSequence name = GlobalVar.GlobalVars().app().getString(R.string.app_name) + " рекомендуют";

                NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);

                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                Log.i(TAG, "initChannelsRecommend: " + mChannel.getId());
                // Storing the id makes later calls skip channel creation and return it directly.
                GlobalVar.GlobalVars().setPrefStr("channel_rec", mChannel.getId());
                channelRec = mChannel.getId();
            }
        }
        return channelRec;
    }

    /**
     * Seconds; the checks multiply by 1000, giving a 300000 ms gap.
     */
    private static final int timeSleep = 5 * 60;

    /**
     * Sends at most one queued notification per call. Nothing happens when the throttle has not
     * elapsed or when no entry is currently deliverable.
     */
    public static void runNotification() {

        long checkTime = (System.currentTimeMillis() - notificationTime);

        if(notificationStorage.size()>0)
            Log.i(TAG, "runNotification checkTime:"+ checkTime +" push:" + notificationStorage.size() + " accept: " + (System.currentTimeMillis() - notificationTime > 1000 * timeSleep ) );
        // Passes once more than 300000 ms separate now from notificationTime.
        if (System.currentTimeMillis() - notificationTime > 1000 * timeSleep ) {
            Log.i(TAG, "runNotification: " + notificationStorage.size());
            // Returns the first entry allowed by access and time window, or null; expired entries
            // met on the way are deleted from storage.
            PushNotification pushNotification = notificationStorage.get();
            Log.i(TAG, "runNotification: " + notificationStorage.size() + " pushNotification: " + pushNotification);
            if (pushNotification != null) {



                // Prefers the current window context and falls back to the application when there
                // is none.
                Context context = WinTools.getContext();

                if (context == null) {
                    context =  GlobalVar.GlobalVars().app();
                }
                AppNotifyManager.send(context, pushNotification);

                // Persists the shortened queue, so the same notification is not picked again after
                // a restart.
                notificationStorage.remove(pushNotification);
                notificationTime = System.currentTimeMillis() - (1000 * (timeSleep+20));
            }


        }
    }
}
