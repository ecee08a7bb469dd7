/*
 * Subscribes this install to Firebase Cloud Messaging topics and unsubscribes it from them.
 * initTopics subscribes to three fixed topics in turn. Each subscribe or unsubscribe call runs
 * asynchronously and its result is only logged, while the listed setup errors are caught and
 * logged.
 */
package ag.common.wrapper;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class MessagingWrapper extends Wrapper {
    private final static String TAG = MessagingWrapper.class.getSimpleName();
    private static final String applicationTopic = "android_webview";
    private static final String system = "system";
    private static final String webkitCondition = "webkit_condition";


    public static void initTopics() {
        initTopic(system);
        initTopic(webkitCondition);
        initTopic(applicationTopic);
    }

    /**
     * Subscription is asynchronous and its outcome is only logged.
     */
    public static void initTopic(String topic) {
        try {
            // Delivery-metrics export is enabled both before and after the subscribe request on
            // the shared messaging instance.
            FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnSuccessListener(result -> Log.i(TAG, "subscribeToTopic:" + topic))
                    .addOnCanceledListener(() -> Log.i(TAG, "subscribeToTopic:"))
                    .addOnFailureListener(e -> Log.i(TAG, "Failure subscribeToTopic:" + topic));
            FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);
        } catch (NullPointerException | NoSuchFieldError e) {
            Log.i(TAG, "NullPointerException", e);
        } catch (RuntimeException | NoSuchMethodError | AbstractMethodError e) {
            Log.i(TAG, "RuntimeException", e);
        }
    }

    public static void removeNewUser() {
    }

    public static void removeTopic(String topic) {
        try {
            // Only success and cancellation get listeners here, so a failed unsubscribe leaves no
            // log entry. Only RuntimeException is caught.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnSuccessListener(result -> Log.i(TAG, "unsubscribeFromTopic:" + topic)).addOnCanceledListener(() -> Log.i(TAG, "unsubscribeFromTopic:"));
        } catch (RuntimeException e) {
            Log.i(TAG, "RuntimeException", e);
        }

    }
}
