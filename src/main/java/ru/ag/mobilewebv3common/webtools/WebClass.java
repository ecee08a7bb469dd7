package ru.ag.mobilewebv3common.webtools;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Base of the JavaScript bridges: the activity and the WebView whose page they answer.
 */
public class WebClass {
    protected final Activity mContext;
    protected final WebView webView;

    public WebClass(Activity mContext, WebView webView) {
        this.mContext = mContext;
        this.webView = webView;
    }
}
