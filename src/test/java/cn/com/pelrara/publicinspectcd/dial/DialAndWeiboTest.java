/*
 * Checks the quick-dial and weibo tabs of the started app against the server's "official" table.
 * Each tab must hold one row per entry of its group: group "1" for dial and group "2" for weibo. A
 * tapped dial row must start a call intent on its number, and a tapped weibo row a view intent on
 * its page address. The expected entries come from the same table the app loaded, so the test
 * follows whatever rows that table holds.
 */
package cn.com.pelrara.publicinspectcd.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;

/** The quick-dial and weibo tabs: lists the server sends at login, a tap calls or opens. */
@RunWith(RobolectricTestRunner.class)
public class DialAndWeiboTest {

    /**
     * Collects [DN, DV] pairs, name then value, from every row whose GI equals group, in table
     * order. No match gives an empty list, and the tab is then expected to be empty too.
     */
    private static List<String[]> official(String group) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (Map<String, String> r : AppHost.server().table("official")) {
            if (group.equals(r.get("GI"))) {
                out.add(new String[] { r.get("DN"), r.get("DV") });
            }
        }
        return out;
    }

    @Test
    public void dialRowsCallTheirNumberAndWeiboRowsOpenTheirPage() throws Exception {
        MainActivity main = AppHost.start();
        ViewGroup dial = (ViewGroup) AppHost.tab(main, "dial.DialFragment").getView().findViewById(R.id.dial_list);
        List<String[]> phones = official("1");
        assertEquals(phones.size(), dial.getChildCount());
        // Row 1 needs at least two dial entries, since getChildAt returns null past the last
        // child.
        String row = AppHost.texts(dial.getChildAt(1));
        assertEquals("[" + phones.get(1)[0] + "][" + phones.get(1)[1] + "]", row);
        dial.getChildAt(1).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phones.get(1)[1], call.getDataString());

        ViewGroup weibo = (ViewGroup) AppHost.tab(main, "weibo.WeiboFragment").getView().findViewById(R.id.weibo_list);
        List<String[]> pages = official("2");
        assertEquals(pages.size(), weibo.getChildCount());
        assertTrue(AppHost.texts(weibo.getChildAt(0)).contains(pages.get(0)[0]));
        weibo.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(pages.get(0)[1], open.getDataString());
    }
}
