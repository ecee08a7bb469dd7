package ag.system;

/**
 * The activity that pushes open: the launcher activity.
 */
public class ActivityManager {
    public static Class<?> deepActivity = ru.ag.kinom.MainActivity.class;

    public static Class<?> getStartActivity() {
        return deepActivity;
    }
}
