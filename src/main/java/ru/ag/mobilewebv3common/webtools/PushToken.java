/*
 * Gives the WebView page the stored push token and delivers new tokens to it. The latest instance
 * is kept in a static field, so collPushTokenEvent can call PushTokenEvent.onNewToken on the UI
 * thread. Without an instance, that call does nothing.
 */
package ru.ag.mobilewebv3common.webtools;

import ag.common.tools.GlobalVar;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class PushToken extends WebClass {

    private static final String TAG = PushToken.class.getName();
    private static PushToken pushToken;

    public PushToken(Activity activity, WebView webView){
        super(activity, webView);
        pushToken = this;
    }

    @JavascriptInterface
    public String getToken(){

        // Returns whatever is saved under push_token; this class only reads that key.
        String token = GlobalVar.GlobalVars().getPrefStr("push_token");

        Log.i(TAG, "pushToken: " + token);
        return token;
    }

    public interface PushTokenEvent{
        void onNewToken(String token);
    }


    protected PushTokenEvent pushTokenEvent;

    public static void collPushTokenEvent(String token){
        Log.i(TAG, "collPushTokenEvent:" + token );
        // Escape the token for use inside a single-quoted JavaScript string
        String escaped = token == null ? null : token.replace("\\", "\\\\").replace("'", "\\'");
        // The typeof guard skips the call when the page defines no PushTokenEvent. A null token is
        // concatenated as the quoted text 'null'.
        if ( pushToken != null) pushToken.mContext.runOnUiThread(() -> pushToken.webView.loadUrl("javascript:if(typeof PushTokenEvent !== 'undefined'){ " +
                "PushTokenEvent.onNewToken('"+escaped+"') }"));
    }

}
