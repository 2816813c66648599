/*
 * Opens the server-named classification tab in a started app and checks where its category and
 * sub-item taps lead. The helper open taps a category by position in the main list, finds the
 * sub-item by its function name in the sub list and returns the next Intent the activity started.
 * The three report pages are also filled in and sent, each waiting for its own success dialog. Web
 * sub-items open WebViewActivity with the item's title and address.
 */
package cn.com.pelrara.publicinspectcd.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspectcd.report.ReportActivity;
import cn.com.pelrara.publicinspectcd.service.LightActivity;
import cn.com.pelrara.publicinspectcd.service.PM25Activity;
import cn.com.pelrara.publicinspectcd.service.WeatherWebActivity;

/** The classification tab the server names: categories, their sub-items and the web page a sub-item opens. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyMainFragmentTest {

    private MainActivity main;
    private View root;

    /** Taps a category, then one of its sub-items; returns the screen started, if any. */
    private Intent open(int category, String item) {
        // Each call pops the next started Intent, so one call sees only the screen its own tap
        // started, and gets null when the tap starts none.
        ListView cats = (ListView) root.findViewById(R.id.classify_main_list);
        cats.performItemClick(cats.getAdapter().getView(category, null, cats), category, 0);
        ListView subs = (ListView) root.findViewById(R.id.classify_sub_list);
        for (int i = 0; i < subs.getAdapter().getCount(); i++) {
            if (item.equals(((FuncBo) subs.getAdapter().getItem(i)).getFuncName())) {
                subs.performItemClick(subs.getAdapter().getView(i, null, subs), i, 0);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reaching here means the category holds no sub-item of that name; the name becomes the
        // failure message.
        throw new AssertionError(item);
    }

    @Test
    public void categoriesAndSubItemsOpenTheirScreens() throws Exception {
        main = AppHost.start();
        // AppHost.tab waits for the fragment to show, so its view is laid out when the lists are
        // looked up.
        root = AppHost.tab(main, "classification.ClassifyMainFragment").getView();
        assertTrue(root.findViewById(R.id.classify_main_list) != null);

        // 上报, 投诉, 咨询: each opens its own page (item and pageType 1, 2, 3) and, sent, shows its own success text
        String[] sent = { "您的上报已提交成功", "您的建议已提交成功", "您的咨询已提交成功" };
        // Position i of the string table and of sent belong to the same function, and the page
        // must get item and pageType i + 1, e.g. i = 1 gives 投诉 with item 2 and pageType 2.
        for (int i = 0; i < sent.length; i++) {
            String name = main.getString(new int[] { R.string.func_shangbao, R.string.func_tousu, R.string.func_zixun }[i]);
            Intent report = open(0, name);
            assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
            assertEquals(i + 1, report.getIntExtra("item", 0));
            assertEquals(i + 1, report.getIntExtra("pageType", 0));
            ReportActivity page = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
            ((EditText) page.findViewById(R.id.report_name)).setText("王五");
            ((EditText) page.findViewById(R.id.report_phone)).setText("13900000051");
            ((EditText) page.findViewById(R.id.report_desc)).setText("路面破损");
            page.findViewById(R.id.report_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // traffic estimate
            String hint = sent[i];
            // The expected text doubles as the failure message; only a showing dialog counts, and
            // its message must start with that text, so a trailing part may differ.
            assertTrue(hint, AppHost.until(() -> {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(hint);
            }, 20000));
        }
        // Category 0 also lists the case history screen next to the three report items.
        assertEquals(MyCaseHistroyActivity.class.getName(), open(0, main.getString(R.string.func_anjian)).getComponent().getClassName());
        assertEquals(PM25Activity.class.getName(), open(6, "PM2.5").getComponent().getClassName());
        assertEquals(WeatherWebActivity.class.getName(), open(6, "天气预报").getComponent().getClassName());
        assertEquals(LightActivity.class.getName(), open(6, "手电筒").getComponent().getClassName());
        // 万年历 starts no screen; it only shows the toast checked next.
        assertNull(open(6, "万年历"));
        assertEquals("努力研发中，敬请期待", ShadowToast.getTextOfLatestToast());
        // the sub-item tapped last is drawn black, the others grey
        ListView subs = (ListView) root.findViewById(R.id.classify_sub_list);
        for (int i = 0; i < subs.getAdapter().getCount(); i++) {
            TextView name = subs.getAdapter().getView(i, null, subs).findViewById(R.id.classify_sub_funcName);
            // 万年历 was the last sub-item tapped, in category 6, so only its name is expected in
            // black; the name is given as the failure message to show which row broke.
            assertEquals(name.getText().toString(), name.getText().toString().equals("万年历") ? Color.BLACK : Color.GRAY, name.getCurrentTextColor());
        }

        // Category 2 holds the web entries; 拼车 opens in the app's own WebViewActivity.
        Intent web = open(2, "拼车");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("拼车", ((TextView) page.findViewById(R.id.webview_title_txt)).getText().toString());
        // an address without a scheme is opened as http
        assertEquals("http://m.58.com/nc/pinche/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
