/*
 * Exercises MainActivity's default home tab against the replacement server returned by
 * AppHost.server(). It covers the banner slides and where they lead, the three report tiles, the
 * latest replied cases, the five FusionCharts and the city label. Expected values are recomputed
 * from the server's reports and evaluations tables rather than written out. Tests that add or
 * remove rows restore the table in finally, so later tests see the original data. Banner slides
 * are told apart by ImageView id: -1 for the survey slide, and the news id for a news slide.
 */
package cn.com.pelrara.publicinspectcd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspectcd.report.ReportActivity;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.vote.VoteActivity;
import cn.com.pelrara.publicinspectcd.widget.AdvertControl;
import cn.com.pelrara.publicinspectcd.widget.FusionCharts.FusionCharts;

/** The home tab: banner, report tiles, latest cases, statistics charts and city label, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static void tap(View v) {
        // Both events share one down time and are 50 ms apart at (5,5), which makes them a single
        // tap on the banner.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The slide the banner shows now (its page layout is the banner's first child). */
    private static ImageView slide(AdvertControl banner) {
        ViewGroup page = (ViewGroup) banner.getChildAt(0);
        // Returns null while the page has no child yet, so callers poll until the first slide is
        // added.
        return page.getChildCount() == 0 ? null : (ImageView) page.getChildAt(0);
    }

    @Test
    public void bannerOpensSurveyThenNewsWithServerImage() throws Exception {
        MainActivity main = AppHost.start();
        AdvertControl banner = (AdvertControl) main.findViewById(R.id.home_advert);
        // Waits for id -1, the survey slide, which is shown before the news slides.
        assertTrue("banner filled", AppHost.until(() -> slide(banner) != null && slide(banner).getId() == -1, 15000));

        tap(banner);
        Intent vote = shadowOf(main).getNextStartedActivity();
        assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals(1, vote.getIntExtra("surveyID", 0)); // the newest survey of city 75

        AppHost.idle(4100); // the banner turns to the first news with a picture
        ImageView news = slide(banner);
        assertEquals(1001, news.getId());
        tap(banner);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        HomeNewsBO bo = (HomeNewsBO) detail.getSerializableExtra("newsid");
        assertEquals("全市开展占道经营专项整治", bo.getTitle());
        // the picture comes from the server (ImageLoader over AndroidHttpClient) into the view cache
        File cached = new File(Directory.CACHE_VIEWSIMAGE.toString() + bo.getImagePath());
        // The cache path is the cache directory plus the item's image path; the file is checked on
        // disk before the bitmap, whose width must be 168.
        assertTrue(cached.getPath(), AppHost.until(cached::isFile, 10000));
        assertTrue(AppHost.until(() -> news.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) news.getDrawable()).getBitmap().getWidth() == 168, 5000));
    }

    @Test
    public void tilesCasesAndCityLabel() throws Exception {
        MainActivity main = AppHost.start();
        // Each pair is a tile id and the number the report screen must get as both item and
        // pageType: 1, 2 and 3 in tile order.
        int[][] tiles = { { R.id.home_contents_shangbao, 1 }, { R.id.home_contents_toushu, 2 }, { R.id.home_contents_zixun, 3 } };
        String[] titles = { "我要上报", "我要投诉", "我要咨询" }; // report_home_type1..3 of the server's strings
        for (int i = 0; i < tiles.length; i++) {
            // getNextStartedActivity consumes the Intent, so each loop pass reads only the Intent
            // its own click started.
            main.findViewById(tiles[i][0]).performClick();
            Intent report = shadowOf(main).getNextStartedActivity();
            assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
            assertEquals(tiles[i][1], report.getIntExtra("item", 0));
            assertEquals(tiles[i][1], report.getIntExtra("pageType", 0)); // content config CV of nav 0
            assertEquals(titles[i], report.getStringExtra("title"));
        }

        // latest replied cases, newest first, at most four
        LinearLayout cases = (LinearLayout) main.findViewById(R.id.home_listview);
        assertTrue(AppHost.until(() -> cases.getChildCount() > 0, 10000));
        String shown = AppHost.texts(cases);
        // The newest replied report has SID 3 and the largest RT; RT is compared as text, which
        // orders times of one fixed format.
        Map<String, String> newest = AppHost.server().table("reports").stream().filter(r -> "3".equals(r.get("SID")))
                .max(java.util.Comparator.comparing(r -> r.get("RT"))).get();
        // The first row must read index [1], then the reply time and the content joined by two
        // spaces, as AppHost.texts brackets them.
        assertTrue(shown, shown.startsWith("[[1]  ][" + newest.get("RT") + "  " + newest.get("C") + "]"));
        assertTrue(shown, !shown.contains("夜间施工噪音扰民")); // not replied yet
        main.findViewById(R.id.home_content_bottom).performClick();
        assertEquals(MyCaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals("成都市", ((TextView) main.findViewById(R.id.home_city_text)).getText().toString());
        main.findViewById(R.id.btn_back_home).performClick();
        assertEquals(ChooseCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.home_contents_paihang).performClick();
        assertEquals(NewsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void latestCasesShowAtMostFourRepliedAndSayWhenThereAreNone() throws Exception {
        List<Map<String, String>> reports = AppHost.server().table("reports");
        List<Map<String, String>> saved = new java.util.ArrayList<>(reports);
        try {
            // Adds three replied reports (SID 3) as mutable maps, so the list has enough replied
            // rows to reach its cap.
            for (int i = 0; i < 3; i++) {
                reports.add(new HashMap<>(Map.of("RID", "90" + i, "C", "新回复" + i, "TID", "1", "SID", "3",
                        "RT", "2026-12-0" + (i + 1) + " 10:00", "REO", "已处理")));
            }
            MainActivity main = AppHost.start();
            LinearLayout cases = (LinearLayout) main.findViewById(R.id.home_listview);
            assertTrue(AppHost.until(() -> cases.getChildCount() > 0, 10000));
            assertEquals(4 + 3, cases.getChildCount()); // four rows, dividers between them

            // With every replied report removed, a fresh MainActivity is started, because the
            // first one has already loaded its cases.
            reports.removeIf(r -> "3".equals(r.get("SID")));
            main = AppHost.start();
            TextView prompt = (TextView) main.findViewById(R.id.home_case_prompt);
            assertTrue(AppHost.until(() -> prompt.getVisibility() == View.VISIBLE, 10000));
            assertEquals("目前还没有回复案件", prompt.getText().toString());
        } finally {
            // saved holds the original row objects, so clear plus addAll restores the table in
            // order even after a failed assertion.
            reports.clear();
            reports.addAll(saved);
        }
    }

    /** This month's value (the last) of a series in chart data: <dataset seriesName="name"> <set value="n"/>... */
    private static int series(String data, String name) {
        // DOTALL lets the lazy group span line breaks, and the lazy match stops at the first
        // closing tag, so only this series' sets are read.
        Matcher m = Pattern.compile("seriesName=\"" + name + "\"[^>]*>(.*?)</dataset>", Pattern.DOTALL).matcher(data);
        assertTrue(name + " in " + data, m.find());
        // Keeps the last value found; a series with no set returns -1, which matches no count.
        int last = -1;
        Matcher v = Pattern.compile("value=\"(\\d+)\"").matcher(m.group(1));
        while (v.find()) {
            last = Integer.parseInt(v.group(1));
        }
        return last;
    }

    @Test
    public void chartsShowThisYearsMonthlyCountsFromServer() throws Exception {
        // The added evaluation is dated the first of the current month, so the test counts it
        // whatever day it runs.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        Map<String, String> evaluation = new HashMap<>(Map.of("RID", "1", "D", "3", "_time", month + "-01 10:00"));
        AppHost.server().table("evaluations").add(evaluation);
        try {
            charts(month);
        } finally {
            AppHost.server().table("evaluations").remove(evaluation);
        }
    }

    private void charts(String month) throws Exception {
        MainActivity main = AppHost.start();
        // Ui.find returns the charts in layout order, and the indexes 0, 2 and 4 below depend on
        // that order.
        List<FusionCharts> charts = Ui.find(main.findViewById(R.id.home_chartpager), FusionCharts.class);
        assertEquals(5, charts.size());
        assertTrue(AppHost.until(() -> charts.stream().allMatch(c -> c.data != null), 15000));

        int total = 0, replied = 0, type2 = 0;
        for (Map<String, String> r : AppHost.server().table("reports")) {
            // String.valueOf turns a missing RT into "null", which never starts with the month, so
            // such rows are skipped instead of throwing.
            if (String.valueOf(r.get("RT")).startsWith(month)) {
                total++;
                replied += "3".equals(r.get("SID")) ? 1 : 0;
                type2 += "2".equals(r.get("TID")) ? 1 : 0;
            }
        }
        // Date.getMonth is zero-based, so January gives 1 category and December 12; the first
        // chart must have that many categories.
        int months = new Date().getMonth() + 1;
        String all = charts.get(0).data.toString();
        assertEquals(months, all.split("<category ").length - 1); // January to this month
        assertEquals(total, series(all, "上报总数"));
        assertEquals(replied, series(all, "回复总数"));
        assertEquals(type2, series(charts.get(2).data.toString(), "投诉总数"));
        int very = 0;
        for (Map<String, String> e : AppHost.server().table("evaluations")) {
            // Counts this month's evaluations with D equal to 3; this is the number compared with
            // the satisfied series.
            very += String.valueOf(e.get("_time")).startsWith(month) && "3".equals(e.get("D")) ? 1 : 0;
        }
        assertEquals(very, series(charts.get(4).data.toString(), "满意总数"));
        assertNotNull(charts.get(4).getType());
    }
}
