/*
 * Stand-in for Firebase Cloud Messaging's service (not to be had here): a plain Service whose
 * message and token callbacks the app overrides. A run or a test delivers a push by calling
 * onMessageReceived with a RemoteMessage it builds.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
