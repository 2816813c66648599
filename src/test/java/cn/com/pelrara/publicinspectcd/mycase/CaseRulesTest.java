/*
 * Checks case history, automatic evaluation, monthly statistics, SQL queries and history paging
 * against the replacement server that all tests in a run share. setUp takes a Runnable from
 * Devices.withoutMain, and tearDown runs it after each test. Several tests use MyCaseJobsTest's
 * helpers to set the profile phone and to fetch server cases by id. Because server data persists
 * across tests, the statistics test compares before and after values, and each test uses its own
 * phone number.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.home.PublicChartBO;
import cn.com.pelrara.publicinspectcd.report.Devices;
import cn.com.pelrara.publicinspectcd.tasks.ExecSqlDAO;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;
import cn.com.pelrara.replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CaseRulesTest {

    private ReplacementServer server;
    /**
     * This is the undo action from Devices.withoutMain, kept so that tearDown can restore the
     * devices after each test.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        restore = Devices.withoutMain();
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    @Test
    public void historyWithoutPhoneLinksToProfile() throws Exception {
        MyCaseHistroyActivity history = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        TextView hint = history.findViewById(R.id.nocase_hint);
        // With no linked phone the hint text changes asynchronously, so the test waits up to 20000
        // ms for it.
        assertTrue(AppHost.until(() -> hint.getText().toString().contains("关联手机号"), 20000));
        hint.performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes the check fail if the function extra is missing.
        assertEquals(MainFunctionBtnBO.GERENXINXI, next.getIntExtra("function", -1));
    }

    @Test
    public void repliedCaseOlderThanADayIsEvaluatedAutomatically() throws Exception {
        MyCaseJobsTest.profile("13900000002");
        Map<String, String> replied = MyCaseJobsTest.caseOf(server, "4"); // replied days ago
        replied.put("HE", "0"); // the server is shared by the tests of a run
        MyCaseHistroyActivity history = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        MyCaseJobsTest.row(history, MyCaseJobsTest.position(MyCaseJobsTest.listOf(history), 4)); // drawing a case replied days ago evaluates it
        // The evaluation is sent in the background, so the test waits up to 20000 ms for the
        // server case's HE to change from "0" to "1".
        assertTrue(AppHost.until(() -> "1".equals(replied.get("HE")), 20000));
        // The test requires a stored evaluation for report 4 with D equal to "2" and an empty C.
        assertTrue(server.table("evaluations").stream().anyMatch(e -> "4".equals(e.get("RID")) && "2".equals(e.get("D")) && "".equals(e.get("C"))));
    }

    @Test
    public void monthlyStatisticsCountStoredCasesAndEvaluations() throws Exception {
        MyCaseJobsTest.profile("13900000011");
        // Calendar.MONTH counts from 0, so November gives 10 + 1 = 11 and reads list index 10.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        CaseDAO dao = new CaseDAO();
        PublicChartBO before = dao.getChartsDataFromNet(1).get(month - 1);
        PublicChartBO evalBefore = dao.getEvaluateDataFromNet(0).get(month - 1);
        cn.com.pelrara.publicinspectcd.data.PublicReportBO bo = Devices.report("13900000011", "共享单车乱停");
        assertTrue(Devices.send(bo));
        assertTrue(CaseDAO.publicEvaluate(bo.getReportID(), "不满意", 1));

        PublicChartBO after = dao.getChartsDataFromNet(1).get(month - 1);
        assertEquals(month, after.getMonth());
        // One new report raises the total and the personal count by 1 each. The reply count stays
        // the same because the report has not been replied to.
        assertEquals(before.getNum() + 1, after.getNum());
        assertEquals(before.getPersonalNum() + 1, after.getPersonalNum());
        assertEquals(before.getReplyNum(), after.getReplyNum());
        PublicChartBO evalAfter = dao.getEvaluateDataFromNet(0).get(month - 1);
        // The single evaluation adds 1 to the not-good count and leaves the very-good count
        // unchanged.
        assertEquals(evalBefore.getNotGoodNum() + 1, evalAfter.getNotGoodNum());
        assertEquals(evalBefore.getVeryGoodNum(), evalAfter.getVeryGoodNum());
    }

    @Test
    public void sqlQueryAnswersFromServerTable() {
        List<Map<String, String>> types = ExecSqlDAO.instance().execSql("select typeid,typename from  dlsys.tcDicPublicPOIType order by typeid");
        List<Map<String, String>> table = server.table("tcDicPublicPOIType");
        // The query must return every row of the server table.
        assertEquals(table.size(), types.size());
        assertEquals(table.get(0).get("typename"), types.get(0).get("TYPENAME"));
        // Each typeid must be strictly greater than the one before it, which checks the order by
        // clause. With one row the loop does not run.
        for (int i = 1; i < types.size(); i++) {
            assertTrue(Integer.parseInt(types.get(i - 1).get("typeid")) < Integer.parseInt(types.get(i).get("typeid")));
        }
    }

    @Test
    public void historyLoadsTheNextPageAtTheListEnd() throws Exception {
        // This is the server's live table, so rows added here are served straight away.
        List<Map<String, String>> reports = server.table("reports");
        for (int i = 1; i <= 12; i++) {
            // The copy keeps the shared case 3 from being changed.
            Map<String, String> r = new java.util.LinkedHashMap<>(MyCaseJobsTest.caseOf(server, "3"));
            r.put("RID", "" + (9000 + i));
            r.put("CP", "13900000031");
            // The twelve reports get distinct days 01 to 12, so RID 9001 is the oldest and 9012
            // the newest.
            r.put("RT", String.format("2026-11-%02d 10:00", i));
            reports.add(r);
        }
        MyCaseJobsTest.profile("13900000031");
        MyCaseHistroyActivity history = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        ListView list = ((StepLoadListView) history.findViewById(R.id.case_list_listview)).getListView();
        // The first page holds 10 rows, while the count label shows all 12.
        assertTrue(AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 20000));
        assertTrue(((TextView) history.findViewById(R.id.case_num)).getText().toString().contains("12"));
        // Selecting the last loaded row, position 9, triggers the load of the next page.
        list.setSelection(9); // scrolled to the end
        assertTrue(AppHost.until(() -> list.getAdapter().getCount() == 12, 20000));
        // With the newest report first, the oldest report, 9001, ends up at position 11.
        assertEquals(9001, ((PublicReportBO) list.getAdapter().getItem(11)).getReportID()); // the oldest last
    }
}
