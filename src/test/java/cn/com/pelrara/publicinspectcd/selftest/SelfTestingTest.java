/*
 * Robolectric tests for SelfTestingActivity, whose list shows a network card and one card per
 * server, each marked Testor.OK or Testor.FAIL. host prepares config, starts the replacement
 * server and installs a connected Wi-Fi as the active network. cards() then builds the activity,
 * waits for its adapter and reads each card as "title=status". Each test changes SysConfig's
 * static URLs or the active network before calling cards().
 */
package cn.com.pelrara.publicinspectcd.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

/** Self test: the network card and one card for each server, reachable or not. */
@RunWith(RobolectricTestRunner.class)
public class SelfTestingTest {

    @Before
    public void host() throws Exception {
        // Config is prepared before the server is started and before any card is built.
        ActivityHelper.configHelper(RuntimeEnvironment.getApplication());
        AppHost.server();
        // a connected Wi-Fi, named as a device names it (Robolectric's default network has no type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so the field is set by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity()).setActiveNetworkInfo(wifi);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Title and status of each card, e.g. "地方服务器=正常". */
    private static List<String> cards() {
        SelfTestingActivity a = Robolectric.buildActivity(SelfTestingActivity.class).setup().get();
        ListView list = a.getListView();
        // The adapter is set asynchronously once the checks finish, so the test waits up to the
        // 15000 limit for it.
        assertTrue(AppHost.until(() -> list.getAdapter() != null, 15000));
        ListAdapter ad = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each card's view is built from the adapter directly, with no recycled view, so its
            // texts can be read.
            android.view.View v = ad.getView(i, null, list);
            out.add(((TextView) v.findViewById(R.id.selftesting_result_item_tvTitle_1)).getText() + "="
                    + ((TextView) v.findViewById(R.id.selftesting_result_item_tvTitle_2)).getText());
        }
        return out;
    }

    @Test
    public void bothServersReachable() throws Exception {
        SysConfig.serverURL = AppHost.server().baseUrl();
        List<String> cards = cards();
        // With both servers up there are three cards in this order: network, first server, local
        // server.
        assertEquals(3, cards.size());
        assertEquals("网络状况=" + Testor.OK, cards.get(0));
        assertEquals("Egova服务器=" + Testor.OK, cards.get(1));
        assertEquals("地方服务器=" + Testor.OK, cards.get(2));
    }

    @Test
    public void closedPortAndNoAddressFail() throws Exception {
        int closed;
        // Port 0 takes a free port, and try-with-resources closes the socket, so nothing listens
        // on that port when the check runs.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // pelraraURL is static, so its value is kept and restored in finally to stay out of other
        // tests.
        String kept = SysConfig.pelraraURL;
        SysConfig.pelraraURL = "http://127.0.0.1:" + closed + "/MobileInspectServer";
        // An empty serverURL gives the local server card no address to reach, so it fails as well.
        SysConfig.serverURL = "";
        try {
            List<String> cards = cards();
            assertEquals("Egova服务器=" + Testor.FAIL, cards.get(1));
            assertEquals("地方服务器=" + Testor.FAIL, cards.get(2));
        } finally {
            SysConfig.pelraraURL = kept;
        }
    }

    @Test
    public void httpsAddressIsReachedAtItsHost() throws Exception {
        // The server is reached with an https scheme, yet the card still reports OK.
        SysConfig.serverURL = AppHost.server().baseUrl().replace("http://", "https://");
        assertEquals("地方服务器=" + Testor.OK, cards().get(2));
    }

    @Test
    public void noNetworkIsReported() throws Exception {
        // With no active network, the network card reports FAIL.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SysConfig.serverURL = AppHost.server().baseUrl();
        assertEquals("网络状况=" + Testor.FAIL, cards().get(0));
    }
}
