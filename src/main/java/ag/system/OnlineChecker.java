/*
 * Reports whether the device has an active or connecting network, and runs a notification routine
 * on a repeating one-minute timer. isOnline fetches the ConnectivityManager once and keeps it in a
 * static field, and it answers "online" whenever the state cannot be read. checksOnline calls
 * NotificationWrapper.runNotification and then reposts itself, so a single call starts a loop on
 * the calling thread's looper.
 */
package ag.system;

import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class OnlineChecker {
    private static final String TAG = OnlineChecker.class.getSimpleName();

    private static ConnectivityManager cm;

    public static boolean isOnline() {
        boolean result;
        if(cm == null)
            cm = (ConnectivityManager) WinTools.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager available, the result falls through to true, so callers
        // never block on an unknown state.
        if(cm != null) {
            try {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                // A null NetworkInfo means no default network, so the result is false; a network
                // that is still connecting already counts as online.
                result = netInfo != null && netInfo.isConnectedOrConnecting();
            }catch (SecurityException | IllegalArgumentException | OutOfMemoryError e){
                // A missing permission, a bad argument or low memory is treated as online rather
                // than reported as offline.
                result = true;
            }catch (RuntimeException e) {
                e.printStackTrace();
                result = true;
            }
        }else
            result = true;

        return result;
    }

    private static int nCheckCounter;
    public static void checksOnline(int nCheckCounter){
        // The counter is only stored here before the first check starts.
        OnlineChecker.nCheckCounter = nCheckCounter;
        checksOnline();
    }
    public static void checksOnline() {
        try {
            NotificationWrapper.runNotification();
            // Each run is posted again 60,000 ms later; if runNotification throws, the repost is
            // skipped and the loop stops.
            new Handler().postDelayed(OnlineChecker::checksOnline, 60 *1000);
        } catch (NoSuchMethodError | NullPointerException
            | ExceptionInInitializerError | IllegalAccessError
                | OutOfMemoryError| VerifyError e) {
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }catch (LinkageError e) {
            e.printStackTrace();
        }
    }
}
