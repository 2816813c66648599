/*
 * Drives the 分类 tab of the started app and checks its cards against the test server's config and
 * data tables. cards adds a hot-line function with one dial entry and one url entry to the funcs
 * and content tables. It then clears the cached city config, opens the tab after a location fix,
 * waits until five cards show known texts, and finally removes the added rows again. The tests
 * read each card's rows as bracketed texts and tap rows and headers, checking the class and extras
 * of each started intent. Tests that change a server table put it back in a finally block.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.BaseWebActivity;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessBO;
import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessDetailActivity;
import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessListActivity;
import cn.com.pelrara.publicinspectcd.convenienceservice.ServiceActivity;
import cn.com.pelrara.publicinspectcd.home.NewsListActivity;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerConstance;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerItemListActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerListActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerSubListActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspectcd.unittellist.TelListActivity;
import cn.com.pelrara.publicinspectcd.website.SimpleServiceWebsiteActivity;
import cn.com.pelrara.publicinspectcd.workguide.WorkGuideListActivity;
import cn.com.pelrara.publicinspectcd.workguide.WorkGuideSubListActivity;
import cn.com.pelrara.publicinspectcd.workguide.WorkGuideTypeBO;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;

/** The 分类 tab: one card per function of the server's config, each filled from the server, with row and header taps. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSearchTest {

    /** The cards of the tab, opened with a fix at 春熙路 and a hot-line module (dial and url entries) in the config. */
    private static Map<String, View> cards(MainActivity[] mainOut) throws Exception {
        // Both lists are changed in place, which is why the finally block must take the added rows
        // out again.
        List<Map<String, String>> funcs = AppHost.server().table("funcs"), content = AppHost.server().table("content");
        // FI 14 is the new function's id, and the content rows point at it with FID 14, which is
        // also how the finally block finds them. FP 9 puts the card after the nine others,
        // matching the order asserted in cardsShowWhatTheServerHolds.
        funcs.add(Screens.row("FI", "14", "NI2", "1", "FN", "便民热线", "FR", "", "LN", "show_hotline", "FP", "9"));
        content.add(Screens.row("CID", "90", "NID", "1", "FID", "14", "DN", "", "CN", "城管热线", "CT", "dial", "LN", "hotline", "CV", "12319"));
        content.add(Screens.row("CID", "91", "NID", "1", "FID", "14", "DN", "", "CN", "政务网站", "CT", "url", "LN", "portal",
                "CV", "http://www.city-portal.example/"));
        try {
            // an earlier test's cached city config would stand for the changed one (its version is the same)
            java.io.File[] cached = new java.io.File(Directory.FILE_CITY_CONFIG.toString()).listFiles();
            // listFiles returns null when the directory does not exist, and the loop then runs
            // over an empty array.
            for (java.io.File f : cached == null ? new java.io.File[0] : cached) {
                f.delete();
            }
            MainActivity main = AppHost.start();
            mainOut[0] = main;
            // The fix gives the nearby card a place to count POIs around; its agency count is one
            // of the texts waited for below.
            AppHost.fix(30.6572, 104.0801, "四川省成都市锦江区春熙路", null, null);
            Fragment f = AppHost.tab(main, "generalsearch.GeneralSearchFragment");
            ViewGroup all = (ViewGroup) f.getView().findViewById(R.id.general_search_contents_new);
            // The five texts come from the 附近, 办事指南, 便民服务, 常用查询 and 城管动态 cards. The wait's result
            // is not asserted, so a timeout shows up as failing assertions later.
            AppHost.until(() -> AppHost.texts(all).contains("城管机关（2）") && AppHost.texts(all).contains("[园林绿化]")
                    && AppHost.texts(all).contains("[维修服务]") && AppHost.texts(all).contains("[便民服务点]")
                    && AppHost.texts(all).contains("[冬季道路保洁加强作业]"), 15000);
            // A LinkedHashMap keeps the cards in screen order, which the key-list assertion relies
            // on; two cards with one title would leave only the later one.
            Map<String, View> out = new java.util.LinkedHashMap<>();
            for (int i = 0; i < all.getChildCount(); i++) {
                View card = all.getChildAt(i);
                out.put(((TextView) card.findViewById(R.id.search_type_name)).getText().toString(), card);
            }
            return out;
        } finally {
            // This runs even when the wait or a lookup throws, so the added function does not stay
            // in the table for later tests.
            funcs.removeIf(x -> "14".equals(x.get("FI")));
            content.removeIf(x -> "14".equals(x.get("FID")));
        }
    }

    private static String rows(View card) {
        View info = card.findViewById(R.id.search_items_info);
        // Cards with a search_items_info view are read whole; the others are read through their
        // list adapter, with each row's texts joined and no separator.
        return info != null ? AppHost.texts(info) : String.join("", Screens.rows((ListView) card.findViewById(R.id.search_items_listview)));
    }

    /** Taps row i of a card; returns what it starts. */
    private static Intent row(MainActivity main, View card, int i) {
        ListView list = (ListView) card.findViewById(R.id.search_items_listview);
        // The adapter builds a fresh row view and the click goes to its search_lits_item1 child,
        // so the list need not be laid out. A tap that starts nothing yields null from
        // getNextStartedActivity.
        list.getAdapter().getView(i, null, list).findViewById(R.id.search_lits_item1).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent header(MainActivity main, View card) {
        card.findViewById(R.id.search_items_left_navi).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void cardsShowWhatTheServerHolds() throws Exception {
        Map<String, View> cards = cards(new MainActivity[1]);
        // Ten cards in config order, with the added 便民热线 last because its FP is 9.
        assertEquals("[城管动态, 附近, 公众上报, 法律法规, 办事指南, 办事流程, 便民服务, 常用电话, 常用查询, 便民热线]", cards.keySet().toString());
        assertEquals("[全市开展占道经营专项整治][市民通上线案件评价功能][冬季道路保洁加强作业]", rows(cards.get("城管动态")));
        String near = rows(cards.get("附近")); // 案件 = events and parts, 机关 = agencies, of the server's POIs
        // Splitting on "[" gives an empty piece plus one piece per bracketed text. For example,
        // "[城管案件（4）][城管机关（2）]" splits into "", "城管案件（4）]" and "城管机关（2）]", so a length of 3 means
        // exactly two rows.
        assertTrue(near, near.split("\\[").length == 3 && near.contains("[城管案件（4）]") && near.contains("[城管机关（2）]"));
        assertEquals("[上报（2）][投诉（1）][咨询（1）]", rows(cards.get("公众上报")));
        assertEquals("[城市市容和环境卫生管理办法][城市道路管理条例]", rows(cards.get("法律法规")));
        assertEquals("[市容环卫][市政设施][园林绿化]", rows(cards.get("办事指南")));
        assertEquals("[城市建筑垃圾处置核准][设置大型户外广告审批][临时占用城市道路审批]", rows(cards.get("办事流程")));
        assertEquals("[家政服务][维修服务]", rows(cards.get("便民服务")));
        assertEquals("[便民广告][常用电话][便民服务点]", rows(cards.get("常用查询")));
        assertEquals("[城管热线][政务网站]", rows(cards.get("便民热线")));
    }

    @Test
    public void newsCardConfiguredPastTheEndStillFills() throws Exception {
        // The row with FI 5 is the news card whose rows are asserted below; get() fails the test
        // if the table has no such row.
        Map<String, String> news = AppHost.server().table("funcs").stream().filter(x -> "5".equals(x.get("FI"))).findFirst().get();
        String fp = news.get("FP");
        news.put("FP", "20"); // a place past the last card: the news card is appended
        try {
            Map<String, View> cards = cards(new MainActivity[1]);
            assertEquals("[全市开展占道经营专项整治][市民通上线案件评价功能][冬季道路保洁加强作业]", rows(cards.get("城管动态")));
        } finally {
            // The original place is restored before the cache is cleared, so later tests build the
            // tab in the usual order.
            news.put("FP", fp);
            java.io.File[] cached = new java.io.File(Directory.FILE_CITY_CONFIG.toString()).listFiles(); // holds the moved card
            for (java.io.File f : cached == null ? new java.io.File[0] : cached) {
                f.delete();
            }
        }
    }

    @Test
    public void rowsAndHeadersOpenTheirScreens() throws Exception {
        MainActivity[] m = new MainActivity[1];
        Map<String, View> cards = cards(m);
        MainActivity main = m[0];
        // Each tap pops its own intent, so a tap that started nothing makes cls fail on a null
        // intent.
        assertEquals(BaseWebActivity.class.getName(), cls(row(main, cards.get("城管动态"), 0)));
        assertEquals(NewsListActivity.class.getName(), cls(header(main, cards.get("城管动态"))));

        Intent near = row(main, cards.get("附近"), 0);
        assertEquals(NearBySearchActivity.class.getName(), cls(near));
        GeneralSearchFragment.SearchItem item = (GeneralSearchFragment.SearchItem) near.getSerializableExtra("key");
        // The kind of the first nearby row is not fixed here, so the expected skey follows its
        // name: CG_ANJIAN for cases, CG_JIGUAN for agencies.
        assertEquals(item.getName().startsWith("城管案件") ? "CG_ANJIAN" : "CG_JIGUAN", item.getSkey());
        assertEquals(NearBySearchActivity.class.getName(), cls(header(main, cards.get("附近"))));

        Intent report = row(main, cards.get("公众上报"), 2);
        assertEquals(MyCaseActivity.class.getName(), cls(report));
        // Row index 2 (咨询) carries report_type 3 and the header carries 0. The default of -1 keeps
        // a missing extra from matching either value.
        assertEquals(3, report.getIntExtra("report_type", -1));
        assertEquals(0, header(main, cards.get("公众上报")).getIntExtra("report_type", -1));

        assertEquals(BaseWebActivity.class.getName(), cls(row(main, cards.get("法律法规"), 1)));
        // The header opens the news list with ChengduNewsType 1; the default of 0 makes a missing
        // extra fail.
        assertEquals(1, header(main, cards.get("法律法规")).getIntExtra(NewsListActivity.ChengduNewsType, 0));

        Intent guide = row(main, cards.get("办事指南"), 2);
        assertEquals(WorkGuideSubListActivity.class.getName(), cls(guide));
        // Row index 2 is 园林绿化, whose BO carries main type id 3.
        assertEquals(3, ((WorkGuideTypeBO) guide.getSerializableExtra("WorkGuideTypeBO")).getMainTypeID());
        assertEquals(WorkGuideListActivity.class.getName(), cls(header(main, cards.get("办事指南"))));

        Intent conduct = row(main, cards.get("办事流程"), 0);
        assertEquals(ConductProcessDetailActivity.class.getName(), cls(conduct));
        assertEquals("城市建筑垃圾处置核准", ((ConductProcessBO) conduct.getSerializableExtra("ConductProcessBO")).getName());
        assertEquals(ConductProcessListActivity.class.getName(), cls(header(main, cards.get("办事流程"))));

        // server_mode is set to 1 first, so the check after the tap shows that the tap itself set
        // it to 0.
        ServerConstance.server_mode = 1;
        Intent server = row(main, cards.get("便民服务"), 1);
        assertEquals(ServerSubListActivity.class.getName(), cls(server));
        assertEquals("维修服务", ((ServerTypeBO) server.getSerializableExtra("ServerTypeBO")).getMainTypeName());
        assertEquals(0, ServerConstance.server_mode); // the providers of a sub type follow
        assertEquals(ServerListActivity.class.getName(), cls(header(main, cards.get("便民服务"))));

        assertEquals(TelListActivity.class.getName(), cls(header(main, cards.get("常用电话"))));

        // In 常用查询, row 2 (便民服务点) opens ServiceActivity and row 1 (常用电话) opens the phone list.
        assertEquals(ServiceActivity.class.getName(), cls(row(main, cards.get("常用查询"), 2)));
        assertEquals(TelListActivity.class.getName(), cls(row(main, cards.get("常用查询"), 1)));
        assertEquals(SimpleServiceWebsiteActivity.class.getName(), cls(header(main, cards.get("常用查询"))));

        Intent dial = row(main, cards.get("便民热线"), 0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://12319", dial.getDataString());
        Intent url = row(main, cards.get("便民热线"), 1);
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://www.city-portal.example/", url.getDataString());
        // The hot-line header starts nothing either.
        assertNull(row(main, cards.get("便民热线"), 2)); // padding row
        assertNull(header(main, cards.get("便民热线")));
    }

    @Test
    public void serverHeaderAfterServicePointSearchLeadsToProviders() throws Exception {
        MainActivity[] m = new MainActivity[1];
        Map<String, View> cards = cards(m);
        // Opens the service-point screen from the intent its 常用查询 row starts, then searches there
        // before going on to the 便民服务 chain.
        ServiceActivity points = Screens.open(ServiceActivity.class, row(m[0], cards.get("常用查询"), 2));
        points.findViewById(R.id.pull_img).performClick(); // 搜索: the service-point types
        assertEquals(ServerListActivity.class.getName(), cls(shadowOf(points).getNextStartedActivity()));
        // The chain runs from types to sub types to items; rows(list, n) waits until each list has
        // at least n rows before one is tapped.
        ServerListActivity types = Screens.open(ServerListActivity.class, header(m[0], cards.get("便民服务")));
        ListView list = (ListView) types.findViewById(R.id.list);
        Screens.rows(list, 2);
        ServerSubListActivity subs = Screens.open(ServerSubListActivity.class, Screens.tap(types, list, 0));
        ListView subList = (ListView) subs.findViewById(R.id.list);
        Screens.rows(subList, 1);
        // Even after the service-point search, a sub type must lead to its providers' item list.
        assertEquals(ServerItemListActivity.class.getName(), cls(Screens.tap(subs, subList, 0)));
    }
}
