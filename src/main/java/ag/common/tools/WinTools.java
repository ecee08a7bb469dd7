/*
 * Keeps a static reference to the activity passed to setActivity and hands it out as the current
 * context, falling back to the application object when none is set.
 */
package ag.common.tools;

import ag.a24h.a24hApplication;

import android.app.Activity;
import android.content.Context;

public class WinTools {
    private static final String TAG = "WinTools";
    private static Activity activity;

    public static void setActivity(Activity act) {
       activity=act;
    }
    public static Activity  CurrentActivity() {
       return  activity;
    }

    public static Context Context() {
        if (activity!=null) return  activity;
        else return a24hApplication.getSelf();
    }
    public static Context getContext() {
        return Context();
    }

}
