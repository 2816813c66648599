/*
 * Pages, searches and opens the conduct process list against the shared replacement server. setUp
 * points the settings at the server, sets the city code and runs the helper setup that
 * MainActivity would otherwise do, then keeps a restore Runnable from Devices.keep for tearDown.
 * The list is an XListView, so its adapter is wrapped with header and footer, and rows unwraps it
 * to count only data rows.
 */
package cn.com.pelrara.publicinspectcd.conductprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.report.Devices;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ConductProcessJobsTest {

    private ReplacementServer server;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        // The server starts on first use and is shared by the tests of a run, so rows added here
        // remain unless restored.
        server = AppHost.server();
        // Without MainActivity the city code is set here.
        SysConfig.setNowcitycode("75");
        ActivityHelper.configHelper(RuntimeEnvironment.getApplication()); // MainActivity's part
        restore = Devices.keep(server); // the server is shared by the tests of a run
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /**
     * The list adds a header and footer around the data, so the raw adapter would count them; the
     * wrapped adapter holds only the rows.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The footer's progress is gone once a page is in. */
    private static boolean loaded(ListView list) {
        // While the footer's progress bar is visible a page is still loading, so a row count alone
        // could be read too early.
        return list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE;
    }

    @Test
    public void listPagesSearchesAndOpensDetail() throws Exception {
        List<Map<String, String>> conduct = server.table("conduct");
        // Adds twelve rows, ids 4 to 15; with the three already held that makes 15, so a page of
        // 10 leaves 5 for the second page.
        for (int id = 4; id <= 15; id++) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("ID", "" + id);
            r.put("CNAME", "门头招牌设置备案" + id);
            conduct.add(r);
        }
        ConductProcessListActivity screen = Robolectric.buildActivity(ConductProcessListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        assertTrue(AppHost.until(() -> rows(list).getCount() == 10 && loaded(list), 20000));
        ((cn.com.pelrara.publicinspectcd.widget.XListView) list).startLoadMore(); // the list's end reached
        // After loading more, all 15 rows are listed and the footer is idle again.
        assertTrue(AppHost.until(() -> rows(list).getCount() == 15 && loaded(list), 20000));

        ((EditText) screen.findViewById(R.id.tel_edit)).setText("广告");
        screen.findViewById(R.id.btn_search).performClick();
        // Only one stored name contains the search word, so the list shrinks to one row.
        assertTrue(AppHost.until(() -> rows(list).getCount() == 1, 20000));
        assertEquals("设置大型户外广告审批", ((ConductProcessBO) rows(list).getItem(0)).getName());

        list.performItemClick(null, 1, 0); // the header is position 0
        Intent open = shadowOf(screen).getNextStartedActivity();
        ConductProcessDetailActivity detail = Robolectric.buildActivity(ConductProcessDetailActivity.class, open).setup().get();
        // The detail screen hides process_msg once its data is in, so waiting for GONE means the
        // text fields are filled.
        assertTrue(AppHost.until(() -> detail.findViewById(R.id.process_msg).getVisibility() == View.GONE, 20000));
        String material = ((TextView) detail.findViewById(R.id.conductNeedMaterial)).getText().toString();
        // The expected material is the CNM field of the table's second row, the process the search
        // found.
        assertEquals(conduct.get(1).get("CNM"), material);
    }
}
