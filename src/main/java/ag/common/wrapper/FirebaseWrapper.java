/*
 * Static gateway to Firebase analytics, crash reporting, performance monitoring and remote config.
 * initFireBase runs only when the use_fire_base resource is true. It sets isInit, stores the
 * analytics and remote-config instances, and starts asynchronous config loads that switch
 * performance collection according to the "perf_disable" flag. The logging, user and exception
 * methods check isInit or a stored instance, so they do nothing before setup or when Firebase is
 * off. initFireBase must therefore run before they have any effect.
 */
package ag.common.wrapper;

import ag.a24h.api.Users;
import ag.common.tools.WinTools;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import ru.ag.mobilewebv3common.R;

public class FirebaseWrapper extends Wrapper {
    private static final String TAG = FirebaseWrapper.class.getSimpleName();
    public static FirebaseAnalytics mFireBaseAnalytics;
    public static FirebaseRemoteConfig mFireBaseRemoteConfig;
    public static FirebaseCrashlytics firebaseCrashlytics;
    public static boolean isInit = false;

    /**
     * Adds the SDK level and device model to every event. The event is dropped silently while
     * analytics is unset.
     */
    public static void logEvent(final String name) {
        if (mFireBaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("SDK", String.valueOf(Build.VERSION.SDK_INT));
            bundle.putString("MODEL", Build.MODEL);
            mFireBaseAnalytics.logEvent(name, bundle);
        }
    }

    public static void setUserProperty() {
    }

    public static FirebaseRemoteConfig getFireBaseRemoteConfig() {
        return mFireBaseRemoteConfig;
    }

    public static FirebaseAnalytics getFireBaseAnalytics() {
        return mFireBaseAnalytics;
    }

    public static FirebaseCrashlytics getFirebaseCrashlytics() {
        // Created on first use. This also fills the field that recordException checks.
        if (firebaseCrashlytics == null) {
            firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        }
        return firebaseCrashlytics;
    }

    /**
     * Needs Users.user to be non-null whenever isInit is true. The Guest property is set only once
     * analytics has been stored.
     */
    public static void initUser() {
        if (isInit) {
            FirebaseWrapper.getFirebaseCrashlytics().setUserId(String.valueOf(Users.user.id));
            // Analytics can still be null here, because isInit is set before the analytics
            // instance is stored.
            if (mFireBaseAnalytics != null)
                FirebaseWrapper.getFireBaseAnalytics().setUserProperty("Guest", (Users.user.is_guest) ? "yes" : "no");
        }
    }

    public static void recordException(Throwable e) {
        // Exceptions are dropped until the Crashlytics instance has been fetched, either by
        // initFireBase or by a call to getFirebaseCrashlytics.
        if (firebaseCrashlytics != null) {
            FirebaseWrapper.getFirebaseCrashlytics().recordException(e);
        }
    }

    public static void initFireBase() {
        Log.i(TAG, "initFireBase");
        if (WinTools.getContext().getResources().getBoolean(R.bool.use_fire_base)) {
            try {
                Log.i(TAG, "Init counter initFireBase");
                FirebaseApp.initializeApp(WinTools.getContext());
                // isInit becomes true as soon as the app is initialised. If a later step throws,
                // isInit stays true while the fields set after it may be null.
                isInit = true;
                FirebaseWrapper.getFirebaseCrashlytics().setCrashlyticsCollectionEnabled(true);
                mFireBaseAnalytics = FirebaseAnalytics.getInstance(WinTools.getContext());
                FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
                mFireBaseAnalytics.setAnalyticsCollectionEnabled(true);
                mFireBaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                // Once the XML defaults are applied, a true "perf_disable" turns performance
                // collection off and a false one turns it on. A failure only logs the current
                // value.
                mFireBaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                        .addOnCompleteListener(task -> {
                            try {
                                if (task.isSuccessful()) {
                                    boolean updated = mFireBaseRemoteConfig.getBoolean("perf_disable");
                                    Log.i(TAG, "perf_disable: " + updated);
                                    FirebasePerformance.getInstance().setPerformanceCollectionEnabled(!updated);
                                } else {
                                    Log.i(TAG, "perf_disable: An error occurred while setting default parameters" + mFireBaseRemoteConfig.getBoolean("perf_disable"));
                                }
                            } catch (IllegalStateException e) {
                                Log.i(TAG, "IllegalStateException", e);
                            }
                        });

                // Fetches with a cache age of 3600 seconds. A failed fetch rethrows its exception,
                // which skips activation. If activate is unavailable at runtime, the task's
                // exception is rethrown when there is one, and otherwise the continuation yields
                // null. The completion listener then applies "perf_disable" again, but only on
                // success.
                mFireBaseRemoteConfig.fetch(3600)
                        .continueWithTask(task -> {
                            if (task.isSuccessful()) {
                                Log.i(TAG, ">perf_disable: !fetch");
                            } else {
                                if (task.getException() != null) throw task.getException();
                            }
                            try {
                                return mFireBaseRemoteConfig.activate();
                            } catch (NoSuchMethodError e) {
                                if (task.getException() != null) throw task.getException();
                            }
                            return null;
                        })
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                boolean updated = mFireBaseRemoteConfig.getBoolean("perf_disable");
                                Log.i(TAG, "perf_disable: " + updated);
                                FirebasePerformance.getInstance().setPerformanceCollectionEnabled(!updated);
                            } else {
                                Log.i(TAG, ">perf_disable: Handle errors");
                            }
                        });

                // Logs whatever values are available right now, which may not yet include the
                // asynchronous defaults or the fetch started above.
                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : mFireBaseRemoteConfig.getAll().entrySet()) {
                    Log.i(TAG,"FirebaseRemoteConfig Key: " + entry.getKey() + " Value: " + entry.getValue().asString());
                }

                // A minimum fetch interval of 600 seconds, applied asynchronously after the first
                // fetch has already been issued.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(600)
                        .build();
                mFireBaseRemoteConfig.setConfigSettingsAsync(configSettings);
                Log.i(TAG, "fpr_session_max_duration_min: " + mFireBaseRemoteConfig.getValue("fpr_session_max_duration_min").asString());

                // Activates any values fetched earlier so they take effect without waiting for the
                // fetch below.
                mFireBaseRemoteConfig.activate();

                mFireBaseRemoteConfig.fetchAndActivate()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // The task result reports whether fetched values were newly
                                // activated.
                                boolean updated = task.getResult();
                                Log.d(TAG, "Config params updated: " + updated);
                                Log.i(TAG, "OnCompleteListener fpr_session_max_duration_min: " + mFireBaseRemoteConfig.getValue("fpr_session_max_duration_min").asString());
                            }
                        });
            } catch (NullPointerException | NoClassDefFoundError | NoSuchFieldError | NoSuchMethodError | ClassCircularityError | RejectedExecutionException | IllegalStateException | ArrayIndexOutOfBoundsException | VerifyError e) {
                Log.i(TAG, "NullPointerException", e);
            } catch (LinkageError | ClassCastException e) {
                Log.i(TAG, "LinkageError", e);
            } catch (RuntimeException e) {
                Log.i(TAG, "RuntimeException", e);
            }
        } else {
            Log.i(TAG, "initFireBase - NO");
        }
    }

    /**
     * Logs a "select_content" event with the item id as text and the item name. Any exception,
     * NoClassDefFoundError or OutOfMemoryError is swallowed.
     */
    public static void stat(long id, String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", String.valueOf(id));
            bundle.putString("item_name", name);
            if (mFireBaseAnalytics != null)
                mFireBaseAnalytics.logEvent("select_content", bundle);
        } catch (Exception | NoClassDefFoundError | OutOfMemoryError e) {
            Log.i(TAG, "Exception", e);
        }


    }

    public static void initProperty() {
        if (isInit) {
            try {
                // Turns performance collection back on unconditionally, overriding any earlier
                // change made from "perf_disable".
                FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
            } catch (NullPointerException | NoSuchFieldError | NoSuchMethodError | IllegalStateException e) {
                Log.i(TAG, "NullPointerException", e);
            }
        }

    }

    /**
     * Does nothing until the analytics instance exists, which setup stores after isInit is set.
     */
    public static void logEvent(String event, Bundle bundle) {
        if (mFireBaseAnalytics != null) {
            FirebaseWrapper.getFireBaseAnalytics().logEvent(event, bundle);
        }

    }

}
