package ru.ag.mobilewebv3common;

import ag.common.tools.WinTools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.ArrayList;

import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

/**
 * Shows the web app in a WebView with the PushManager and PushToken bridges. Started with a deep
 * link content://<package>/<type>/<id>, it opens <type>/<id> under the start address.
 */
public class MainActivity extends Activity {

    private static final int PUSH_ACCEPT_REQUEST = 1;
    /**
     * Notifications waiting for the permission answer.
     */
    private final ArrayList<Runnable> waitingAccept = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WinTools.setActivity(this);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PushManager(this, webView), "PushManager");
        webView.addJavascriptInterface(new PushToken(this, webView), "PushToken");
        setContentView(webView);

        String url = getString(R.string.start_url);
        Uri deepLink = getIntent().getData();
        if (deepLink != null && getPackageName().equals(deepLink.getAuthority()))
            url += TextUtils.join("/", deepLink.getPathSegments());
        webView.loadUrl(url);
    }

    public boolean pushAccepted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when notifications may be shown; otherwise asks for the permission and gives false.
     */
    public boolean callPushAccept() {
        if (pushAccepted()) return true;
        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PUSH_ACCEPT_REQUEST);
        return false;
    }

    /**
     * True when notifications may be shown now. Otherwise asks for the permission, and runs the
     * runnable itself once it is granted.
     */
    public boolean launch(Runnable runnable) {
        if (callPushAccept()) return true;
        waitingAccept.add(runnable);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PUSH_ACCEPT_REQUEST) return;
        PushManager.collPushAccept();
        if (pushAccepted()) {
            for (Runnable runnable : waitingAccept) runnable.run();
            waitingAccept.clear();
        }
    }
}
