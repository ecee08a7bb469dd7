package ru.ag.kinom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.a24h.a24hApplication;
import ag.common.tools.WinTools;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.TreeSet;

import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

/**
 * Starts the app as Android does: the manifest's application, then the launcher activity from
 * the package's launch intent. It is also the README's start command, and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationAndLauncherActivityComeUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line would then throw NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the resolved launch intent, not a fixed name, so the MainActivity
        // assertion below checks the manifest's choice.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the page load has been
        // issued before the WebView is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Relies on the activity making the WebView the first child of android.R.id.content; any
        // other layout breaks this cast.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        // The channel id is the package name plus "_alert"; for ru.ag.kinom that gives
        // ru.ag.kinom_alert.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName() + "_alert");
        System.out.println("Application:    " + app.getClass().getName());
        System.out.println("Activity:       " + activity.getClass().getName());
        System.out.println("Page loaded:    " + page.getLastLoadedUrl());
        System.out.println("JavaScript on:  " + webView.getSettings().getJavaScriptEnabled());
        System.out.println("Bridges:        PushManager=" + page.getJavascriptInterface("PushManager") + " PushToken=" + page.getJavascriptInterface("PushToken"));
        System.out.println("Channel:        " + channel.getId() + " \"" + channel.getName() + "\"");
        System.out.println("Topics:         " + FirebaseMessaging.getInstance().topics);

        assertTrue(app instanceof a24hApplication);
        assertEquals(MainActivity.class, activity.getClass());
        assertSame(activity, WinTools.CurrentActivity());
        assertEquals("http://localhost:8080/", page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(page.getJavascriptInterface("PushManager") instanceof PushManager);
        assertTrue(page.getJavascriptInterface("PushToken") instanceof PushToken);
        assertNotNull(channel);
        assertEquals(new TreeSet<>(Arrays.asList("system", "webkit_condition", "android_webview")), FirebaseMessaging.getInstance().topics);
    }
}
