/*
 * Tests the case-history screens against the shared ReplacementServer: MyCaseHistroyActivity,
 * MyCaseActivity and the my-case tab of MainActivity. setUp takes a restorer from
 * Devices.withoutMain, and tearDown runs it, so the server tables a test changes are put back
 * afterwards. failedReport makes locally kept failed reports by sending while SysConfig points at
 * a local port that refuses the send. The screens list those reports before the server's cases.
 * The helpers listOf, row and position read the adapter of the ListView inside StepLoadListView,
 * which is filled asynchronously.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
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

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.report.Devices;
import cn.com.pelrara.publicinspectcd.report.ReportHomeActivity;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.publicinspectcd.share.ShareBO;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;
import cn.com.pelrara.replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MyCaseJobsTest {

    /**
     * The server shared by every test of the run; rows added here stay visible to later tests
     * unless the restorer removes them.
     */
    private ReplacementServer server;
    /**
     * The restorer returned by Devices.withoutMain; it holds copies of the server tables taken at
     * setUp.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        // This runs before any test body, so the table copies are taken before the test changes
        // anything, and tearDown can undo those changes.
        restore = Devices.withoutMain();
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        // Only the server tables copied by Devices.keep are restored; each test that sets a
        // profile uses its own phone number.
        restore.run();
    }

    /**
     * Writes the name and phone pair under SP_USER_INFO; tests call it before opening a history
     * screen, passing the same phone they use for their reports.
     */
    static void profile(String phone) {
        SharedPrefTool.setValueArray("SP_USER_INFO", new String[] {"USER_INFO_NAME", "USER_INFO_PHONE"}, new String[] {"张三", phone});
    }

    /**
     * The adapter is set only once loading finishes, so this polls for up to 20000 ms and fails
     * the assertion if no adapter appears.
     */
    static ListAdapter listOf(Activity a) throws Exception {
        ListView list = ((StepLoadListView) a.findViewById(R.id.case_list_listview)).getListView();
        assertTrue(AppHost.until(() -> list.getAdapter() != null, 20000));
        return list.getAdapter();
    }

    /**
     * Passes a null convertView so each call builds a fresh row that reflects the item's current
     * state; it also goes through listOf, so it waits for the adapter again.
     */
    static View row(Activity a, int i) throws Exception {
        ListView list = ((StepLoadListView) a.findViewById(R.id.case_list_listview)).getListView();
        return listOf(a).getView(i, null, list);
    }

    /**
     * Linear search by report id, so the row is found whatever local failed cases precede it; for
     * example position(cases, 2) in repliedCaseIsEvaluated. When the id is absent it throws an
     * AssertionError naming the id.
     */
    static int position(ListAdapter cases, int reportID) {
        for (int i = 0; i < cases.getCount(); i++) {
            if (((PublicReportBO) cases.getItem(i)).getReportID() == reportID) {
                return i;
            }
        }
        throw new AssertionError("case " + reportID + " not listed");
    }

    /**
     * Returns the row map taken from server.table, so puts on it change that row for the screens;
     * findFirst().get() throws NoSuchElementException when no row has that RID.
     */
    static Map<String, String> caseOf(ReplacementServer server, String rid) {
        return server.table("reports").stream().filter(r -> rid.equals(r.get("RID"))).findFirst().get();
    }

    /** A report the server could not take: sent while the server is unreachable. */
    static PublicReportBO failedReport(String phone, String content) throws Exception {
        // Both static settings are saved and restored in finally, so a failing assertion never
        // leaves later sends aimed at the refusing address.
        String url = SysConfig.pelraraURL;
        boolean pelraraData = SysConfig.isPelraraData;
        SysConfig.pelraraURL = "http://127.0.0.1:9";
        SysConfig.isPelraraData = true;
        try {
            PublicReportBO bo = Devices.report(phone, content);
            // The report is valid; only the result broadcast must say false, which leaves it
            // stored as a failed local report.
            assertFalse(Devices.send(bo));
            return bo;
        } finally {
            SysConfig.pelraraURL = url;
            SysConfig.isPelraraData = pelraraData;
        }
    }

    @Test
    public void historyListsLocalFailedAndServerCases() throws Exception {
        profile("13900000001");
        failedReport("13900000001", "垃圾桶满溢");
        MyCaseHistroyActivity history = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        ListAdapter cases = listOf(history);
        // Counts this phone's rows by the CP column, so the expected total follows whatever
        // earlier tests added for it.
        long onServer = server.table("reports").stream().filter(r -> "13900000001".equals(r.get("CP"))).count(); // RID 1 and 3 at least
        assertEquals(1 + onServer, cases.getCount()); // the local failed one first, then the server's
        assertEquals("垃圾桶满溢", ((PublicReportBO) cases.getItem(0)).getContent());
        // A positive id marks the second row as one of the server's cases.
        assertTrue(((PublicReportBO) cases.getItem(1)).getReportID() > 0);
        // Only the local failed row offers the retry control.
        assertEquals(View.VISIBLE, row(history, 0).findViewById(R.id.retry_send).getVisibility());
        assertEquals(View.GONE, row(history, 1).findViewById(R.id.retry_send).getVisibility());
        // With two server rows, for example, the count label must contain "3".
        assertTrue(((TextView) history.findViewById(R.id.case_num)).getText().toString().contains("" + (1 + onServer)));
    }

    @Test
    public void failedReportIsRetriedAndDeleted() throws Exception {
        profile("13900000019");
        failedReport("13900000019", "占道停车");
        failedReport("13900000019", "广告牌破损");
        MyCaseHistroyActivity history = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        ListAdapter cases = listOf(history);
        assertEquals(2, cases.getCount());
        PublicReportBO first = (PublicReportBO) cases.getItem(0);
        PublicReportBO second = (PublicReportBO) cases.getItem(1);

        // Retrying asks for confirmation first; Devices.confirm presses the positive button and
        // idles the main looper.
        row(history, 0).findViewById(R.id.retry_send).performClick();
        Devices.confirm();
        assertTrue(AppHost.until(() -> !first.isSending(), 20000));
        assertFalse(first.isFailed());
        assertEquals(PublicReportBO.SUSPENDING_STATEID, first.getStateID());
        assertTrue(server.table("reports").stream().anyMatch(r -> first.getContent().equals(r.get("C"))));
        // The local record disappears only after the server's answer, hence the polling.
        assertTrue(AppHost.until(() -> new ReportRecord().getRecord(first.getUniqueID()) == null, 20000)); // deleted after the answer

        // After the retry, the second failed report is still at position 1.
        row(history, 1).findViewById(R.id.del_failedreport).performClick();
        Devices.confirm();
        // The count drops synchronously, because confirm already idled the main looper.
        assertEquals(1, cases.getCount());
        assertNull(new ReportRecord().getRecord(second.getUniqueID()));
    }

    @Test
    public void twoReportResultsTogetherEachUpdateTheirCase() throws Exception {
        profile("13900000023");
        failedReport("13900000023", "垃圾乱倒");
        failedReport("13900000023", "路灯损坏");
        MyCaseHistroyActivity history = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        ListAdapter cases = listOf(history);
        assertEquals(2, cases.getCount());
        PublicReportBO first = (PublicReportBO) cases.getItem(0);
        PublicReportBO second = (PublicReportBO) cases.getItem(1);
        // Marks both as in flight, as a retry would.
        first.setSending(true);
        second.setSending(true);
        // both cases sent again, and both answers arrive before the screen handles either
        for (PublicReportBO bo : new PublicReportBO[] {first, second}) {
            history.sendBroadcast(new Intent(cn.com.pelrara.publicinspectcd.report.ReportDAO.BROADCAST_REPORT_RESULT)
                    .putExtra("result", true).putExtra("uniqueID", bo.getUniqueID()));
        }
        // Both broadcasts are queued before the looper runs, so the receiver handles them back to
        // back; each must be matched to its own case by uniqueID.
        AppHost.idle(500);
        assertFalse(first.isSending());
        assertFalse(second.isSending());
        assertEquals(PublicReportBO.SUSPENDING_STATEID, first.getStateID());
        assertEquals(PublicReportBO.SUSPENDING_STATEID, second.getStateID());
    }

    @Test
    public void typedListShowsRepliedCasesOfType() throws Exception {
        // An empty CELLPHONE together with REPORT_TYPE lists cases of that type rather than one
        // person's.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyCaseActivity.class)
                .putExtra(MyCaseActivity.REPORT_TYPE, PublicReportBO.REPORT_TYPEID).putExtra(MyCaseActivity.CELLPHONE, "");
        MyCaseActivity typed = Robolectric.buildActivity(MyCaseActivity.class, i).setup().get();
        ListAdapter cases = listOf(typed);
        // Counts server rows whose TID is "1" and SID is "3".
        long replied = server.table("reports").stream().filter(r -> "1".equals(r.get("TID")) && "3".equals(r.get("SID"))).count();
        // At most 10 rows are expected on the first load.
        assertEquals(Math.min(10, replied), cases.getCount()); // RID 1 and 2 at least
        // Only the first two rows are checked, because the count above is guaranteed to be at
        // least two.
        for (int k = 0; k < 2; k++) {
            assertEquals(PublicReportBO.SOLVED_STATEID, ((PublicReportBO) cases.getItem(k)).getStateID());
            assertEquals(View.GONE, row(typed, k).findViewById(R.id.case_list_item_evaluate_img_llt).getVisibility());
        }
    }

    @Test
    public void caseMediaIsDownloadedAndOpenedAndCaseShared() throws Exception {
        // The JPEG is written to mounted storage and uploaded through a successful send, so the
        // server holds its bytes.
        File photo = Devices.jpeg(Devices.storage("20261201101010.jpg"));
        assertTrue(Devices.send(Devices.report("13900000008", "路面塌陷", photo)));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyCaseActivity.class)
                .putExtra(MyCaseActivity.REPORT_TYPE, PublicReportBO.ALL_TYPEID).putExtra(MyCaseActivity.CELLPHONE, "13900000008");
        MyCaseActivity mine = Robolectric.buildActivity(MyCaseActivity.class, i).setup().get();
        PublicReportBO bo = (PublicReportBO) listOf(mine).getItem(0);
        // The listed photo points at a local path that does not exist yet; tapping the tile must
        // download it.
        File local = new File(bo.getPhotoList().get(0).getFile());
        assertFalse(local.exists());

        View row = row(mine, 0);
        GridView grid = row.findViewById(R.id.img_gallery);
        // The tap both downloads the photo and starts a view intent; the byte comparison
        // afterwards proves the download matches the upload.
        grid.performItemClick(null, 0, 0);
        assertTrue(AppHost.until(() -> shadowOf(mine).peekNextStartedActivity() != null, 20000));
        assertEquals(Intent.ACTION_VIEW, shadowOf(mine).getNextStartedActivity().getAction());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(local.toPath()));

        // Sharing reads the ShareBO extra from the started intent; its title ends with the report
        // content.
        row.findViewById(R.id.case_list_item_share_img).performClick();
        ShareBO shared = (ShareBO) shadowOf(mine).getNextStartedActivity().getSerializableExtra("ShareBO");
        assertTrue(shared.getTitle().endsWith("路面塌陷"));
    }

    @Test
    public void repliedCaseIsEvaluated() throws Exception {
        profile("13900000002");
        Map<String, String> replied = caseOf(server, "2"); // replied
        // RET is set to the current time in yyyy-MM-dd HH:mm:ss form; after the commit, HE is
        // expected to change from "0" to "1".
        replied.put("RET", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        replied.put("HE", "0"); // the server is shared by the tests of a run
        MyCaseHistroyActivity history = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        ListAdapter cases = listOf(history);
        // Found by id, because local failed cases for this phone could shift the row.
        row(history, position(cases, 2)).findViewById(R.id.case_list_item_evaluate_img).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        // The evaluation screen is built from the intent the history screen started, so it gets
        // the same extras.
        CaseEvaluateActivity eval = Robolectric.buildActivity(CaseEvaluateActivity.class, next).setup().get();
        eval.findViewById(R.id.rb_veryGood).performClick();
        ((TextView) eval.findViewById(R.id.et_evalute_content)).setText("处理及时");
        eval.findViewById(R.id.case_evalute_commit).performClick();
        // The screen finishes only after the commit completes, so the server rows are checked
        // afterwards.
        assertTrue(AppHost.until(eval::isFinishing, 20000));
        assertEquals("1", replied.get("HE"));
        // very good (3) with its text, for that case
        assertTrue(server.table("evaluations").stream().anyMatch(e -> "2".equals(e.get("RID")) && "3".equals(e.get("D"))
                && "处理及时".equals(e.get("C"))));
    }

    @Test
    public void myCaseTabListsAndRetriesAndOpensReportHome() throws Exception {
        profile("13900000021");
        // MainActivity is started before the failed report is made, and the tab is opened last, so
        // the tab's first load includes that report.
        MainActivity main = AppHost.start();
        failedReport("13900000021", "消防通道堵塞");
        AppHost.tab(main, "mycase.MycaseFragment");
        ListView list = ((StepLoadListView) main.findViewById(R.id.case_list_listview)).getListView();
        // Exactly one row is expected: the failed report; this phone has no cases on the server.
        assertTrue(AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
        PublicReportBO failed = (PublicReportBO) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.retry_send).performClick();
        Devices.confirm();
        assertTrue(AppHost.until(() -> !failed.isSending(), 20000));
        assertFalse(failed.isFailed());
        assertEquals(PublicReportBO.SUSPENDING_STATEID, failed.getStateID());

        // The title's right button starts ReportHomeActivity.
        main.findViewById(R.id.case_list_title_right_btn).performClick();
        assertEquals(ReportHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedFailedCaseLeavesNoPageToLoadAgain() throws Exception {
        profile("13900000022");
        MainActivity main = AppHost.start();
        failedReport("13900000022", "井盖缺失");
        failedReport("13900000022", "护栏损坏");
        // The third report succeeds, giving two local failed rows plus one server case: three
        // rows.
        assertTrue(Devices.send(Devices.report("13900000022", "路灯不亮")));
        AppHost.tab(main, "mycase.MycaseFragment");
        ListView list = ((StepLoadListView) main.findViewById(R.id.case_list_listview)).getListView();
        assertTrue(AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.del_failedreport).performClick();
        Devices.confirm();
        // Deleting one local row leaves 2; the server case must not shift into a second page.
        assertEquals(2, list.getAdapter().getCount());
        // Selecting the last row triggers the load of a further page; `until` returning false
        // after 3000 ms means the count never grew.
        list.setSelection(1); // scrolled to the end
        assertFalse(AppHost.until(() -> list.getAdapter().getCount() > 2, 3000)); // the server's case is not listed twice
    }
}
