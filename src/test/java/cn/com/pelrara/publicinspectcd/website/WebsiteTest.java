/*
 * Tests the links tab, the SimpleServiceWebsiteActivity service list and the manual tab against
 * the server's official table. official() builds the expected name=address list for a group from
 * that table, sorted by numeric ID. rows() reads the same form from the WebsiteListAdapter behind
 * the screen's list. The paging tests add rows with IDs from 100 up to the shared table and remove
 * them in finally, and their first-page asserts show that a page holds 10 rows.
 */
package cn.com.pelrara.publicinspectcd.website;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.widget.XListView;

/** The official-links tab, the service list and the manual tab, from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

    /** The server's official data of a group, by id: name=address. */
    private static List<String> official(String group) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        AppHost.server().table("official").stream().filter(r -> group.equals(r.get("GI"))).forEach(rows::add);
        // IDs are compared as numbers, so "11" sorts before "100"; a text sort would put "100"
        // first. A non-numeric ID throws NumberFormatException.
        rows.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("ID"))));
        List<String> out = new ArrayList<>();
        rows.forEach(r -> out.add(r.get("DN") + "=" + r.get("DV")));
        return out;
    }

    /** The rows shown (past the pull header), as name=address. */
    private static List<String> rows(View root) {
        WebsiteListAdapter ad = adapter(root);
        List<String> out = new ArrayList<>();
        // Before an adapter is set, the result is an empty list, so polling on the size is safe.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            out.add(ad.getItem(i).getName() + "=" + ad.getItem(i).getAddress());
        }
        return out;
    }

    private static WebsiteListAdapter adapter(View root) {
        ListView list = (ListView) root.findViewById(R.id.list);
        android.widget.ListAdapter ad = list.getAdapter();
        // The list wraps its adapter in a HeaderViewListAdapter once it has a header, so the
        // wrapped adapter is taken out.
        return ad instanceof android.widget.HeaderViewListAdapter
                ? (WebsiteListAdapter) ((android.widget.HeaderViewListAdapter) ad).getWrappedAdapter() : (WebsiteListAdapter) ad;
    }

    private static void tapRow(View root, int i) {
        ListView list = (ListView) root.findViewById(R.id.list);
        // Positions are shifted by one to pass the pull header: tapRow(root, 1) clicks list
        // position 2.
        list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, 0);
    }

    @Test
    public void linksTabListsGroup3AndOpensTheAddress() throws Exception {
        MainActivity main = AppHost.start();
        View root = AppHost.tab(main, "website.WebsiteFragment").getView();
        List<String> expected = official("3");
        assertTrue(AppHost.until(() -> rows(root).size() == expected.size(), 10000));
        assertEquals(expected, rows(root));
        // Tapping the second row should start an ACTION_VIEW intent for its address.
        tapRow(root, 1);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The split limit of 2 keeps an address that itself contains "=" whole.
        assertEquals(expected.get(1).split("=", 2)[1], view.getDataString());
    }

    @Test
    public void moreRowsLoadAfterTheLastIdShown() throws Exception {
        List<Map<String, String>> table = AppHost.server().table("official");
        List<Map<String, String>> added = new ArrayList<>();
        // Twelve group-3 rows with IDs 100 to 111, which sort after the seeded rows in
        // official("3").
        for (int i = 0; i < 12; i++) {
            added.add(new java.util.HashMap<>(Map.of("GI", "3", "ID", String.valueOf(100 + i), "DN", "站点" + i,
                    "DV", "http://www.city-portal.example/" + i)));
        }
        table.addAll(added);
        try {
            MainActivity main = AppHost.start();
            View root = AppHost.tab(main, "website.WebsiteFragment").getView();
            List<String> expected = official("3");
            // Exactly 10 rows means only the first page, while the expected list holds at least
            // 12.
            assertTrue(AppHost.until(() -> rows(root).size() == 10, 10000)); // one page
            assertEquals(expected.subList(0, 10), rows(root));
            XListView list = (XListView) root.findViewById(R.id.list);
            // "load more" once the first page is in (a tap while loading does nothing)
            assertTrue(AppHost.until(() -> {
                // Called again on every poll until all rows are in.
                list.startLoadMore();
                return rows(root).size() == expected.size();
            }, 10000));
            assertEquals(expected, rows(root));
        } finally {
            // removeAll removes every row equal to an added one.
            table.removeAll(added);
        }
    }

    @Test
    public void serviceListStartsTheScreenARowNames() throws Exception {
        AppHost.start();
        // the list's worker is held until the screen is up, then run here, off the UI thread
        List<Runnable> work = new java.util.ArrayList<>();
        // AsyncTask work is collected here instead of run, so the activity comes up with its load
        // still pending.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(work::add);
        Activity a = Robolectric.buildActivity(SimpleServiceWebsiteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleServiceWebsiteActivity.class)).setup().get();
        // Restores the normal executor so later tasks run as usual.
        org.robolectric.shadows.ShadowPausedAsyncTask.reset();
        View root = a.getWindow().getDecorView();
        List<String> expected = official("5");
        // The collected work runs on the test thread.
        work.forEach(Runnable::run);
        // the worker's page reaches the list only on the UI thread: nothing is shown while its result waits there
        assertEquals(0, rows(root).size());
        assertTrue(AppHost.until(() -> rows(root).size() == expected.size(), 10000));
        assertEquals(expected, rows(root));
        // A row's address is a class path relative to the app package; the started component is
        // that path under the package.
        int tel = rows(root).indexOf("常用电话=unittellist.TelListActivity");
        tapRow(root, tel);
        assertEquals("cn.com.pelrara.publicinspectcd.unittellist.TelListActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manualTabLoadsTheServersHelpPage() throws Exception {
        MainActivity main = AppHost.start();
        View root = AppHost.tab(main, "website.OperationWebFragment").getView();
        // The WebView shadow records the last URL given to the WebView.
        String url = shadowOf((WebView) root.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(SysConfig.getServerURL() + "/help/help.html", url);
        // Fetches the page from the server to prove the help page is really served there.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
    }

    @Test
    public void refreshThenLoadMoreWhileAPageWaitsShowsItOnce() throws Exception {
        List<Map<String, String>> table = AppHost.server().table("official");
        List<Map<String, String>> added = new ArrayList<>();
        // Three group-5 rows with IDs 100 to 102, sorted after the seeded service rows.
        for (int i = 0; i < 3; i++) {
            added.add(new java.util.HashMap<>(Map.of("GI", "5", "ID", String.valueOf(100 + i), "DN", "服务" + i,
                    "DV", "http://www.city-portal.example/s" + i)));
        }
        table.addAll(added);
        try {
            AppHost.start();
            SimpleServiceWebsiteActivity a = Robolectric.buildActivity(SimpleServiceWebsiteActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SimpleServiceWebsiteActivity.class)).setup().get();
            View root = a.getWindow().getDecorView();
            List<String> expected = official("5");
            assertTrue(AppHost.until(() -> rows(root).size() == 10, 10000)); // one page
            XListView list = (XListView) root.findViewById(R.id.list);
            // The private field taskAsyn holds the latest load's AsyncTask; get() waits for its
            // background work while its result still waits on the main looper.
            java.lang.reflect.Field task = SimpleServiceWebsiteActivity.class.getDeclaredField("taskAsyn");
            task.setAccessible(true);
            list.startLoadMore();
            ((android.os.AsyncTask<?, ?, ?>) task.get(a)).get(10, java.util.concurrent.TimeUnit.SECONDS);
            // the second page waits for the UI thread: pull to refresh, then load more
            a.onRefresh();
            list.startLoadMore();
            ((android.os.AsyncTask<?, ?, ?>) task.get(a)).get(10, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(AppHost.until(() -> rows(root).size() >= expected.size(), 10000));
            // Only waits, so a second copy of a page has time to arrive before the exact
            // comparison below.
            AppHost.until(() -> false, 500);
            assertEquals(expected, rows(root));
        } finally {
            table.removeAll(added);
        }
    }
}
