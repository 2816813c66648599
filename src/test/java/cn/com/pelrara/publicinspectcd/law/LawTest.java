/*
 * Exercises the law screens under Robolectric against the replacement server that AppHost.server()
 * starts. freshLawState gives each test a new phone database copied from the assets and resets
 * LawActivity's static state, and poolIdle waits for the app's executor pool to drain before the
 * next test starts. Online tests answer the online-data prompt and then wait for the list adapter
 * to appear. Offline tests first install the server's law package through installLaws and then
 * clear LawActivity.isOnLineData, so search and the browser read the local tables. The search and
 * browser tests rely on two laws: law 4 and law 8, both at level 4.
 */
package cn.com.pelrara.publicinspectcd.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.LoginActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.update.UpdateBusiness;
import cn.com.pelrara.publicinspectcd.update.UpdateDAO;
import cn.com.pelrara.publicinspectcd.update.UpdateItemBO;
import cn.com.pelrara.publicinspectcd.update.UpdateLocalDAO;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

/** Law screens against the replacement server's catalogue (laws 4 and 8, level 4) and articles. */
@RunWith(RobolectricTestRunner.class)
public class LawTest {

    @Before
    public void freshLawState() throws Exception {
        ActivityHelper.configHelper(RuntimeEnvironment.getApplication());
        AppHost.server();
        // start-up's part: the phone's database copied out of the assets (a fresh one each test)
        // (the sdcard paths are fixed for the run, so the database is removed to start clean)
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "database", null);
        new java.io.File(Directory.FILE_DB.toString()).delete();
        LoginActivity.initAssets();
        // These are static fields, so they outlive an activity and would carry one test's answers
        // and loaded catalogue into the next test in the same JVM.
        LawActivity.isAsk = false;
        LawActivity.isOnLineData = true;
        LawActivity.mLawDicTypeList = null;
        LawActivity.isSave = false;
        LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
    }

    /** The online catalogue is saved by a pool thread that closes the shared database: let it end here. */
    @After
    public void poolIdle() {
        // The cast is needed because getActiveCount and getQueue exist only on ThreadPoolExecutor;
        // any other executor type would throw ClassCastException here.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) PublicInspectApp.getInstance().getExcutorService();
        // Both checks are needed: a task still waiting in the queue has not started, so the active
        // count alone can read 0 while work remains. The wait gives up after 10000 ms.
        AppHost.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 10000);
    }

    /** The server has law version 3 and the phone none: the screens offer online data. */
    private static void newerLawsOnServer() {
        // The value goes under the field APK_VERSION_ID of the city-specific preference file
        // "SP_NEW_RULE" plus the current city code.
        SharedPrefTool.setValue("SP_NEW_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "3");
    }

    private static void answerOnlinePrompt(boolean yes) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no online-data prompt", d);
        // The positive button accepts online data and the negative button declines it.
        d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static ListAdapter adapter(Activity a, int listId) {
        // Loading runs off the main thread, so the adapter is polled for up to 10000 ms. The
        // wait's result is not checked, so after a timeout the next line returns whatever the list
        // holds.
        AppHost.until(() -> ((ListView) a.findViewById(listId)).getAdapter() != null, 10000);
        return ((ListView) a.findViewById(listId)).getAdapter();
    }

    private static TextView row(ListAdapter ad, int pos, int textId) {
        // With a null convertView and parent, each call builds a new row view, so repeated calls
        // for one position give distinct views. A click still changes the counts because it acts
        // on the adapter's data.
        return (TextView) ad.getView(pos, null, null).findViewById(textId);
    }

    @Test
    public void treeFromServerExpandsAndOpensLaw() {
        LawActivity a = Robolectric.buildActivity(LawActivity.class).setup().get();
        answerOnlinePrompt(true);
        ListAdapter ad = adapter(a, R.id.law_menu_list);
        // levels 1-3 shown, level 3 collapsed
        assertEquals(6, ad.getCount());
        assertEquals("国务院条例", row(ad, 2, R.id.text).getText().toString());
        // Expanding the level-3 row at position 2 adds its single law directly below it, so the
        // count goes from 6 to 7 and the law appears at position 3.
        row(ad, 2, R.id.text).performClick();
        assertEquals(7, ad.getCount());
        assertEquals("城市市容和环境卫生管理条例", row(ad, 3, R.id.text).getText().toString());
        // A level-4 row opens the article viewer rather than expanding, with the law name passed
        // under LawActivity.LAW_NAME.
        row(ad, 3, R.id.text).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(LawViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("城市市容和环境卫生管理条例", view.getStringExtra(LawActivity.LAW_NAME));
        // collapsing the first root hides its whole subtree
        ad.getView(0, null, null).findViewById(R.id.icon).performClick();
        // Rows 1 to 3 were the level-2 row, the expanded level-3 row and its law, so 7 - 3 = 4
        // rows remain, and the next root moves up to position 1.
        assertEquals(4, ad.getCount());
        assertEquals("市政设施", row(ad, 1, R.id.text).getText().toString());
    }

    @Test
    public void viewerShowsArticlesFromServer() {
        // With server version 3 and no local version, the viewer asks about online data, which the
        // next step answers.
        newerLawsOnServer();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LawViewActivity.class).putExtra("lawName", "城市市容和环境卫生管理条例");
        LawViewActivity a = Robolectric.buildActivity(LawViewActivity.class, i).setup().get();
        answerOnlinePrompt(true);
        ListAdapter ad = adapter(a, R.id.law_view_list);
        // one row an article, its clauses joined on
        assertEquals(3, ad.getCount());
        String first = row(ad, 0, R.id.law_view_list_item_content).getText().toString();
        assertTrue(first, first.startsWith("第一条"));
        assertTrue(first, first.contains("创造清洁"));
    }

    @Test
    public void searchGroupsHitsUnderTheirLaw() {
        newerLawsOnServer();
        LawActivity law = Robolectric.buildActivity(LawActivity.class).setup().get();
        answerOnlinePrompt(true);
        // the online catalogue is kept in the phone's database, which the search walks
        assertTrue(AppHost.until(() -> new LawLocalDAO().getLawDicTypeList("LawLevelID = 4").size() == 2, 10000));
        ((TextView) law.findViewById(R.id.law_menu_search_text)).setText("堆放");
        law.findViewById(R.id.law_menu_search_btn).performClick();
        Intent i = shadowOf(law).getNextStartedActivity();
        LawSearchActivity a = Robolectric.buildActivity(LawSearchActivity.class, i).setup().get();
        ListAdapter ad = adapter(a, R.id.law_search_list);
        // The summary counts one law and one matching clause.
        assertEquals("满足搜索条件的结果：条例1个，款项1项", ((TextView) a.findViewById(R.id.law_search_statinfo)).getText().toString());
        // the hit shows once its law's row is opened
        assertEquals(1, ad.getCount());
        ad.getView(0, null, null).findViewById(R.id.law_search_list_item_stretchima_rlt).performClick();
        // Opening the law row inserts its one hit right after it, so the count goes from 1 to 2
        // and the hit is at position 1.
        assertEquals(2, ad.getCount());
        TextView hit = row(ad, 1, R.id.law_search_list_item_content);
        assertTrue(hit.getText().toString(), hit.getText().toString().contains("公共场地堆放物料"));
        hit.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("城市市容和环境卫生管理条例", open.getStringExtra("lawName"));
    }

    @Test
    public void portalCatalogueOpensLawDetail() throws Exception {
        // The intent is the one the portal's service row starts.
        Intent portal = AppHost.serviceRow("法律法规");
        // freshLawState resets only LawActivity's statics, so the portal activity's own copies are
        // reset here.
        ChengduLawActivity.isAsk = false;
        ChengduLawActivity.isOnLineData = true;
        ChengduLawActivity.mLawDicTypeList = null;
        ChengduLawActivity a = Robolectric.buildActivity(ChengduLawActivity.class, portal).setup().get();
        answerOnlinePrompt(true);
        ListAdapter ad = adapter(a, R.id.law_menu_list);
        // 8 portal classes, each followed by its laws from news-list.jsp
        assertEquals(12, ad.getCount());
        assertEquals("法律", row(ad, 0, R.id.text).getText().toString());
        assertEquals("中华人民共和国行政处罚法", row(ad, 1, R.id.text).getText().toString());
        row(ad, 1, R.id.text).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        LawDetailActivity d = Robolectric.buildActivity(LawDetailActivity.class, detail).setup().get();
        android.webkit.WebView web = d.findViewById(R.id.webView);
        // The detail page arrives asynchronously, so the test waits up to 10000 ms for
        // loadDataWithBaseURL to be called before checking its HTML.
        assertTrue(AppHost.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("规范行政处罚的设定和实施"));
    }

    @Test
    public void portalCatalogueReloadsOnceAfterLawUpdate() throws Exception {
        Intent portal = AppHost.serviceRow("法律法规");
        ChengduLawActivity.isAsk = false;
        ChengduLawActivity.isOnLineData = true;
        ChengduLawActivity.mLawDicTypeList = null;
        ChengduLawActivity a = Robolectric.buildActivity(ChengduLawActivity.class, portal).setup().get();
        // the law update ends while the online-data prompt is still open
        a.sendBroadcast(new Intent(LawUpdateDAO.BROADCAST_UPDATE_RUlE_SUCCEED));
        // This idle lets the broadcast receiver run before the prompt is answered.
        AppHost.idle(100);
        answerOnlinePrompt(true);
        ListView list = a.findViewById(R.id.law_menu_list);
        assertTrue(AppHost.until(() -> list.getAdapter() != null, 10000));
        // The extra 500 ms gives any second reload time to land before the rows are counted, so a
        // duplicated load would show as more than 12 rows.
        AppHost.idle(500);
        // each class and law once, as on a plain load
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void contentListShowsGivenArticles() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LawContentActivity.class)
                .putExtra("contents", new String[] {"第一条 甲", "第二条 乙", "第三条 丙"}).putExtra("position", 2);
        LawContentActivity a = Robolectric.buildActivity(LawContentActivity.class, i).setup().get();
        ListView list = a.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // All three strings stay in the list whatever the position extra is, and item 1 is the
        // second string.
        assertEquals("第二条 乙", list.getAdapter().getItem(1));
        a.findViewById(R.id.law_content_btnBack).performClick();
        // The back button finishes the activity.
        assertTrue(a.isFinishing());
    }

    /** The server's law package installed as the law update job does it. */
    private static void installLaws() throws Exception {
        // UpdateDAO requests the package list from this URL, so it must point at the replacement
        // server first.
        SysConfig.setServerURL(AppHost.server().baseUrl());
        UpdateItemBO item = null;
        // The loop keeps the last item named "Law". If there is none, item stays null and is
        // handed to UpdateBusiness as is.
        for (UpdateItemBO bo : new UpdateDAO().getUpdateItems(UpdateLocalDAO.getLocalVersionsFromSP(SysConfig.getNowcitycode(), 1), false)) {
            item = "Law".equals(bo.getName()) ? bo : item;
        }
        // update() returning true means the package was installed into the phone database.
        assertTrue(new UpdateBusiness(RuntimeEnvironment.getApplication(), item).update());
    }

    @Test
    public void offlineSearchOpensOneLawAtATime() throws Exception {
        installLaws();
        // Setting this false makes the search read the tables installLaws filled instead of asking
        // the server.
        LawActivity.isOnLineData = false;
        // "制定本条例" is in article 1 of both laws; law 8's hit has item id 4, the id of law 4 itself
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LawSearchActivity.class).putExtra("searchContent", "制定本条例");
        LawSearchActivity a = Robolectric.buildActivity(LawSearchActivity.class, i).setup().get();
        ListAdapter ad = adapter(a, R.id.law_search_list);
        // Each law has one hit, so the summary reports 2 laws and 2 clauses.
        assertEquals("满足搜索条件的结果：条例2个，款项2项", ((TextView) a.findViewById(R.id.law_search_statinfo)).getText().toString());
        assertEquals("城市市容和环境卫生管理条例", ((LawItemBO) ad.getItem(0)).getName());
        ad.getView(0, null, null).findViewById(R.id.law_search_list_item_stretchima_rlt).performClick();
        // After row 0 is opened, the rows are law 4 at position 0, its hit at position 1 and law 8
        // at position 2.
        assertEquals(3, ad.getCount());
        assertEquals("城市道路管理条例", ((LawItemBO) ad.getItem(2)).getName());
        // closing it hides its hit again
        ad.getView(0, null, null).findViewById(R.id.law_search_list_item_stretchima_rlt).performClick();
        // Closing row 0 removes its hit again, taking the count from 3 back to 2.
        assertEquals(2, ad.getCount());
    }

    @Test
    public void offlineSearchShowsLawWithLongName() throws Exception {
        installLaws();
        LawActivity.isOnLineData = false;
        String longName = "中华人民共和国城市市容和环境卫生管理条例（二〇一一年一月八日国务院令第五百八十八号修订）";
        android.database.sqlite.SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
        // The row is renamed in place, so the search must group hits under the long name exactly
        // as it is stored.
        db.execSQL("update LawDicType set LawTypeName = ? where LawTypeName = ?", new Object[] {longName, "城市市容和环境卫生管理条例"});
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LawSearchActivity.class).putExtra("searchContent", "制定本条例");
        LawSearchActivity a = Robolectric.buildActivity(LawSearchActivity.class, i).setup().get();
        ListAdapter ad = adapter(a, R.id.law_search_list);
        assertEquals("满足搜索条件的结果：条例2个，款项2项", ((TextView) a.findViewById(R.id.law_search_statinfo)).getText().toString());
        assertEquals(longName, ((LawItemBO) ad.getItem(0)).getName());
    }

    @Test
    public void browserWritesInstalledLawAsBook() throws Exception {
        installLaws();
        // The first level-4 row in the installed table is law 4.
        LawItemBO law = new LawLocalDAO().getLawDicTypeList("LawLevelID = 4").get(0);
        assertEquals("城市市容和环境卫生管理条例", law.getName());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), LawBrowserActivity.class).putExtra(LawBrowserActivity.LAW_ITEM, law);
        Robolectric.buildActivity(LawBrowserActivity.class, i).setup();
        // The browser writes the book to book_cache.txt under the cache path in GBK, so it is read
        // back with the same charset.
        java.util.List<String> book = java.nio.file.Files.readAllLines(new java.io.File(Directory.CACHE_PATH + "book_cache.txt").toPath(),
                java.nio.charset.Charset.forName("GBK"));
        // Blank separator lines are dropped so that only article lines are counted.
        book.removeIf(String::isEmpty);
        // articles in the order of their codes (1, 2, 14)
        assertEquals(3, book.size());
        assertTrue(book.get(0), book.get(0).startsWith("第一条 为了加强城市市容"));
        assertTrue(book.get(1), book.get(1).contains("一切单位和个人"));
        assertTrue(book.get(2), book.get(2).contains("公共场地堆放物料"));
        // A null toast text means the browser showed no error toast while writing the book.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
