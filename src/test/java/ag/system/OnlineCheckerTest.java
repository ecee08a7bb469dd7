/*
 * Checks under Robolectric that OnlineChecker.isOnline reports offline when the shadowed
 * ConnectivityManager has no active network, and online once a connected Wi-Fi NetworkInfo is set
 * as the active one.
 */
package ag.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OnlineCheckerTest {

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Setting null first makes the offline case hold whatever active network Robolectric's
        // shadow starts with.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(OnlineChecker.isOnline());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(OnlineChecker.isOnline());
    }
}
