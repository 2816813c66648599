/*
 * Checks NewsListActivity for typeid 0 and 1, NewsDetailActivity, and the BaseWebActivity a list
 * row opens, all fed from the replacement server's news table. list() builds the activity and
 * waits for either the failure text or an adapter. adapter() unwraps the HeaderViewListAdapter a
 * list with header or footer views gets. titles() reads each row's title view. The empty-channel
 * test removes one channel's rows and puts them back in finally.
 */
package cn.com.pelrara.publicinspectcd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.BaseWebActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

/** News lists, news detail and the web page a list row opens, from the replacement server's news data. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static NewsListActivity list(int typeid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("typeid", typeid);
        NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class, i).setup().get();
        // The result of until is not asserted, so a list still loading reaches the caller, and the
        // title assertions then fail on an empty list.
        AppHost.until(() -> ((TextView) a.findViewById(R.id.news_load_data_fail)).getVisibility() == View.VISIBLE
                || adapter(a) != null, 10000);
        return a;
    }

    private static NewsListAdapter adapter(NewsListActivity a) {
        ListAdapter ad = ((StepLoadListView) a.findViewById(R.id.news_list_listview)).getListView().getAdapter();
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
        // the NewsListAdapter is unwrapped; null stays null.
        return ad instanceof HeaderViewListAdapter ? (NewsListAdapter) ((HeaderViewListAdapter) ad).getWrappedAdapter()
                : (NewsListAdapter) ad;
    }

    private static List<String> titles(NewsListActivity a) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = adapter(a);
        // The null check makes a list with no adapter give an empty title list instead of
        // throwing.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            out.add(((TextView) ad.getView(i, null, null).findViewById(R.id.info_news_list_title)).getText().toString());
        }
        return out;
    }

    @Test
    public void bothListsComeFromTheirChannelsAndRowsOpenThePage() throws Exception {
        AppHost.start();
        NewsListActivity news = list(0);
        assertEquals("城管动态", ((TextView) news.findViewById(R.id.news_edit_text)).getText().toString());
        assertEquals(List.of("全市开展占道经营专项整治", "市民通上线案件评价功能", "冬季道路保洁加强作业"), titles(news));

        NewsListActivity laws = list(1);
        assertEquals("法律法规", ((TextView) laws.findViewById(R.id.news_edit_text)).getText().toString());
        assertEquals(List.of("城市市容和环境卫生管理办法", "城市道路管理条例"), titles(laws));

        // Clicking the second row's view starts BaseWebActivity, with the page address in the
        // webUrl extra.
        adapter(news).getView(1, null, null).performClick();
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
        BaseWebActivity web = Robolectric.buildActivity(BaseWebActivity.class, page).setup().get();
        assertEquals("市民通上线案件评价功能", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
        assertEquals(page.getStringExtra("webUrl"), url);
        // what the web view shows: the article as an HTML page
        URLConnection shown = new URL(url).openConnection();
        assertEquals("text/html;charset=UTF-8", shown.getContentType());
        assertTrue(new String(shown.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .contains("<p>市民可对已回复的案件进行满意度评价。</p>"));
    }

    @Test
    public void emptyChannelSaysSo() throws Exception {
        AppHost.start();
        List<Map<String, String>> rows = AppHost.server().table("news");
        List<Map<String, String>> laws = new ArrayList<>();
        // Rows with _channel cgwzcfg are collected first and then removed together; removing them
        // inside the stream would change the list being streamed.
        rows.stream().filter(r -> "cgwzcfg".equals(r.get("_channel"))).forEach(laws::add);
        rows.removeAll(laws);
        try {
            NewsListActivity a = list(1);
            assertEquals("数据为空", ((TextView) a.findViewById(R.id.news_load_data_fail)).getText().toString());
        } finally {
            // The rows go back at the end of the table, after the other channels' rows.
            rows.addAll(laws);
        }
    }

    private static NewsDetailActivity detail(HomeNewsBO bo) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newsid", bo);
        return Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
    }

    @Test
    public void detailShowsTheServersArticle() throws Exception {
        AppHost.start();
        // The DAO is called directly to get the same HomeNewsBO objects the list uses; the map
        // holds them under the key result.
        @SuppressWarnings("unchecked")
        List<HomeNewsBO> news = (List<HomeNewsBO>) new HomeNewsDAO().getNewsFromServivce(0, 1, 10).get("result");
        NewsDetailActivity a = detail(news.get(1));
        WebView web = (WebView) a.findViewById(R.id.webView);
        assertTrue(AppHost.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>市民可对已回复的案件进行满意度评价。</p>"));
        assertEquals("http://news.example/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("市民通上线案件评价功能", ((TextView) a.findViewById(R.id.info_views_head_title)).getText().toString());

        // a news item the server doesn't know: nothing to show
        HomeNewsBO gone = news.get(0);
        // A changed id gives an item the server does not have, so the detail screen shows the
        // connection-failure toast and never loads data into the web view.
        gone.setNewsId(999999);
        NewsDetailActivity b = detail(gone);
        assertTrue(AppHost.until(() -> "网络连接失败!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf((WebView) b.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }
}
