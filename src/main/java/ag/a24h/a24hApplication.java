/*
 * Sets up application-wide state when the process starts: it stores this instance for getSelf and
 * getApplication and in GlobalVar, initializes Firebase and then its wrappers, messaging topics
 * and the alert notification channel, and finally starts the online check.
 */
package ag.a24h;

import ag.common.tools.GlobalVar;
import ag.common.wrapper.FirebaseWrapper;
import ag.common.wrapper.MessagingWrapper;
import ag.common.wrapper.NotificationWrapper;
import ag.system.OnlineChecker;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

public class a24hApplication extends MultiDexApplication {

    protected static final String TAG = "a24hApplication";
    private static a24hApplication self;

    public static a24hApplication getSelf() {
        return self;
    }
    public static a24hApplication getApplication() { return self; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getSelf and getApplication return null.
        self = this;
        GlobalVar.GlobalVars().setApp(this);

        FirebaseApp.initializeApp(this);
        FirebaseWrapper.initFireBase();
        FirebaseWrapper.initProperty();

        MessagingWrapper.initTopics();
        NotificationWrapper.initAlertChannel();

        // узнаем о сетевых проблемах
        OnlineChecker.checksOnline();
    }
}
