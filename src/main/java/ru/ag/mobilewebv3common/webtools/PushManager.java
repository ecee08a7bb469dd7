/*
 * Exposes push notification features to JavaScript running in a WebView and lets native code raise
 * push events back into the page. The constructor keeps the newest instance in a static field.
 * collNewPushNotification and collPushAccept use that instance to call AndroidPushManagerEvent
 * handlers on the UI thread, and they return false when no instance exists yet. The
 * JavaScript-facing methods read or delete entries in the shared notification storage, query or
 * request push permission through the current MainActivity, save user properties to preferences
 * and show a notification.
 */
package ru.ag.mobilewebv3common.webtools;

import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;
import ag.service.AppNotifyManager;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import ru.ag.mobilewebv3common.MainActivity;

public class PushManager extends  WebClass {

    private static final String TAG = PushManager.class.getSimpleName();
    private static PushManager pushManager;


    public PushManager(Activity activity, WebView webView){
        super(activity, webView);
        // Each new instance replaces the previous one as the target of the static event methods.
        pushManager = this;
    }

    @JavascriptInterface
    public int getPushCount(){

        // The count comes from the shared notification storage, so it includes pushes received
        // while the page was not loaded.
        int size = NotificationWrapper.getNotificationStorage().size();
        Log.i(TAG, "size: " +size );
        return size;
    }

    @JavascriptInterface
    public boolean pushAccepted() {

        Activity activity = WinTools.CurrentActivity();
        // Returns false when the foreground activity is not the common MainActivity.
        if(activity instanceof MainActivity) return  ((MainActivity)activity).pushAccepted();
        return false;
    }

    @JavascriptInterface
    public boolean requestAcceptState() {
        Activity activity = WinTools.CurrentActivity();
        if(activity instanceof MainActivity) return  ((MainActivity)activity).callPushAccept();
        return false;
    }

    @JavascriptInterface
    public void userProperty(int auth, String role, String stat, int[] sub)
    {
        // The subscription array is stored as JSON text, so a sub of {1, 2} is saved as "[1,2]".
        // The int auth is widened to long.
        GlobalVar.GlobalVars().setPrefStr("user.subscription", new Gson().toJson(sub));
        GlobalVar.GlobalVars().setPrefLong("provider.id", auth);
        GlobalVar.GlobalVars().setPrefStr("profile.role", role);
        GlobalVar.GlobalVars().setPrefStr("user.stat", stat );

        Log.i(TAG, "user.subscription: " + GlobalVar.GlobalVars().getPrefStr("user.subscription"));
        Log.i(TAG, "provider.id: " + GlobalVar.GlobalVars().getPrefLong("provider.id",0));
        Log.i(TAG, "profile.role: " + GlobalVar.GlobalVars().getPrefStr("profile.role"));
        Log.i(TAG, "user.stat: " + GlobalVar.GlobalVars().getPrefStr("user.stat"));
    }

    @JavascriptInterface
    public  String getPush(int auth, String role, String stat, int[] sub) {
        // Only stores the user properties; the page always receives null.
        userProperty( auth,  role, stat,  sub);
        return null;
    }


    @JavascriptInterface
    public void delete(int id){
        // Removes the entry with that id from the shared storage that getPushCount counts.
        NotificationWrapper.getNotificationStorage().removeId(id);
    }

    public static boolean collNewPushNotification(){
        Log.i(TAG, "collNewPushNotification:");
        if( pushManager != null) {
            Log.i(TAG, "collNewPushNotification:ok");
            // loadUrl has to run on the UI thread, so the call is posted through the activity the
            // instance was built with.
            pushManager.mContext.runOnUiThread(() -> pushManager.webView.loadUrl("javascript:AndroidPushManagerEvent.onNewPush()"));
            return true;
        }

        Log.i(TAG, "collNewPushNotification:skip");
        return false;
    }

    public static boolean collPushAccept(){
        Log.i(TAG, "collPushAccept:" );
        if( pushManager != null) {
            Log.i(TAG, "collPushAccept:ok");
            pushManager.mContext.runOnUiThread(() -> pushManager.webView.loadUrl("javascript:AndroidPushManagerEvent.onAcceptedPush()"));
            return true;
        }

        Log.i(TAG, "collPushAccept:skip" );
        return false;
    }

    @JavascriptInterface
    public void send(String title, String body){
        AppNotifyManager.sendTile(WinTools.getContext(), title, body);
    }
}
