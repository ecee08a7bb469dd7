package ag.common.tools;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the Application and reads and writes the default shared preferences, the same file that
 * a24hFireBaseMassagingService writes the push token to.
 */
public class GlobalVar {
    private static GlobalVar globalVar;
    private Application app;

    public static GlobalVar GlobalVars() {
        if (globalVar == null) globalVar = new GlobalVar();
        return globalVar;
    }

    public void setApp(Application app) {
        this.app = app;
    }

    public Application app() {
        return app;
    }

    private SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * A missing key gives "".
     */
    public String getPrefStr(String key) {
        return getPrefStr(key, "");
    }

    public String getPrefStr(String key, String defValue) {
        return pref().getString(key, defValue);
    }

    public void setPrefStr(String key, String value) {
        pref().edit().putString(key, value).apply();
    }

    public long getPrefLong(String key, long defValue) {
        return pref().getLong(key, defValue);
    }

    public void setPrefLong(String key, long value) {
        pref().edit().putLong(key, value).apply();
    }
}
