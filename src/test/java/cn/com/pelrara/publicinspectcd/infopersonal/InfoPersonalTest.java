/*
 * Exercises the personal tab, the profile edit screen and the credit screens against the
 * replacement server. That server lives for the whole run and is shared with other test classes.
 * The current user is whatever phone is stored in the SP_USER_INFO preferences. Tests that change
 * server state make their own user with newUser, and its phone goes into ADDED, so dropAddedUsers
 * deletes its rows after each test. confirm presses the positive button of the newest alert
 * dialog, and the waits poll with AppHost.until for the server's answers.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;
import cn.com.pelrara.replacementserver.ReplacementServer;

/** Personal centre and credits against the replacement server (user 13900000001: 320 of 420 points left). */
@RunWith(RobolectricTestRunner.class)
public class InfoPersonalTest {

    /**
     * Phone of the seeded server user with 320 current and 420 total points, used by tests that
     * only read.
     */
    private static final String PHONE = "13900000001";

    @Before
    public void reachedAfterMain() {
        // every screen here opens after MainActivity, which gives the theme settings their context
        ActivityHelper.configHelper(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences user() {
        // Opens the same preferences file the app keeps the user in, so tests can seed and check
        // it directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SP_USER_INFO", Context.MODE_PRIVATE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Map<String, String> serverUser(ReplacementServer s, String phone) {
        // A linear scan by CP; it returns the first match, or null when no user has the phone, and
        // a later get on that null throws.
        for (Map<String, String> u : s.table("users")) {
            if (phone.equals(u.get("CP"))) {
                return u;
            }
        }
        return null;
    }

    /** Phones this class adds to the server; their rows go again after each test (other classes rank the users). */
    private static final List<String> ADDED = new java.util.ArrayList<>(List.of("13900000077"));

    @After
    public void dropAddedUsers() throws Exception {
        ReplacementServer s = AppHost.server();
        for (String table : new String[] {"users", "marks", "converts"}) {
            // Deletes rows whose CP is in ADDED from users, marks and converts. ADDED starts with
            // the phone that newPhoneRegistersUser registers through the app, so the
            // server-created user is removed as well.
            s.table(table).removeIf(r -> ADDED.contains(r.get("CP")));
        }
    }

    /** A user of its own for a test that changes server state (the server lives for the whole run). */
    private static String newUser(ReplacementServer s, String phone, int cur, int total) {
        // UD is 500 plus the current table size, so users added one after another get different
        // ids; M is the current and TM the total points.
        ADDED.add(phone);
        s.table("users").add(new LinkedHashMap<>(Map.of("UD", "" + (500 + s.table("users").size()), "UN", "赵六",
                "CP", phone, "M", "" + cur, "TM", "" + total)));
        return phone;
    }

    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no confirm dialog", d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void personalTabShowsServerProfileAndLogsOut() throws Exception {
        user().edit().putString("USER_INFO_PHONE", PHONE).putString("USER_INFO_CERTIFICATENO", "510100199001010011").commit();
        MainActivity main = AppHost.start();
        // switchTab is retried until it succeeds; the name then has to come from the server's user
        // record.
        assertTrue(AppHost.until(() -> main.switchTab(MainActivity.getBtnPos(MainFunctionBtnBO.GERENXINXI)), 5000));
        assertTrue("name from getPublicUser", AppHost.until(() -> main.findViewById(R.id.infoperson_item_name_text) != null
                && "张三".equals(text(main, R.id.infoperson_item_name_text)), 10000));
        assertEquals(PHONE, text(main, R.id.infoperson_item_telphone_text));
        assertEquals("未绑定", text(main, R.id.infoperson_item_weixin_text));
        assertEquals("320", user().getString("USER_INFO_CURMARK", ""));
        assertEquals("refresh keeps the rest of the profile", "510100199001010011", user().getString("USER_INFO_CERTIFICATENO", ""));

        main.findViewById(R.id.infoperson_title_login_btn).performClick();
        confirm();
        // A condition that never holds makes until just wait 300 ms for the logout to clear the
        // stored phone.
        AppHost.until(() -> false, 300);
        assertEquals("", user().getString("USER_INFO_PHONE", ""));
        assertEquals("未填写", text(main, R.id.infoperson_item_telphone_text));
        assertEquals(View.GONE, main.findViewById(R.id.infoperson_title_login_btn).getVisibility());
    }

    private static InfoPersonalEditActivity edit(String field, String shown) {
        // The edit screen takes the field label and the value currently shown as extras under
        // these keys.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InfoPersonalEditActivity.class)
                .putExtra("个人信息", field).putExtra("个人信息内容", shown);
        return Robolectric.buildActivity(InfoPersonalEditActivity.class, i).setup().get();
    }

    private static void done(InfoPersonalEditActivity a, String value) {
        ((EditText) a.findViewById(R.id.infoperson_edit)).setText(value);
        a.findViewById(R.id.completeButton).performClick();
    }

    @Test
    public void editNameKeepsNewName() throws Exception {
        ReplacementServer s = AppHost.server();
        // A user of its own keeps the rename away from the seeded users that other classes rank.
        String phone = newUser(s, "13900000035", 0, 0);
        user().edit().putString("USER_INFO_PHONE", phone).putString("USER_INFO_NAME", "赵六").commit();
        InfoPersonalEditActivity a = edit("姓名", "赵六");
        done(a, "赵小六");
        assertTrue(AppHost.until(a::isFinishing, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("赵小六", user().getString("USER_INFO_NAME", ""));
        assertEquals("the next visit to the tab shows the server's name", "赵小六", serverUser(s, phone).get("UN"));
    }

    @Test
    public void newPhoneRegistersUser() throws Exception {
        ReplacementServer s = AppHost.server();
        // Only a name is stored, with no phone, so a new phone registers a user under that name on
        // the server.
        user().edit().putString("USER_INFO_NAME", "王五").commit();
        InfoPersonalEditActivity a = edit("电话", "未填写");
        done(a, "13900000077");
        assertTrue(AppHost.until(a::isFinishing, 10000));
        assertEquals("该手机号注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000077", user().getString("USER_INFO_PHONE", ""));
        assertEquals("王五", serverUser(s, "13900000077").get("UN"));
    }

    @Test
    public void knownPhoneSwitchesAccountWithoutNewUser() throws Exception {
        ReplacementServer s = AppHost.server();
        // The count taken before is compared afterwards, to show that a known phone switches the
        // account without adding a user.
        int users = s.table("users").size();
        InfoPersonalEditActivity a = edit("电话", "未填写");
        done(a, "13900000002");
        assertTrue(AppHost.until(a::isFinishing, 10000));
        assertEquals("该手机号已经注册了", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", user().getString("USER_INFO_PHONE", ""));
        assertEquals(users, s.table("users").size());
    }

    @Test
    public void badPhoneIsRefusedWithoutRegistering() throws Exception {
        ReplacementServer s = AppHost.server();
        int users = s.table("users").size();
        InfoPersonalEditActivity a = edit("电话", "未填写");
        // Five digits fail the phone check; the 500 ms wait gives any request time to show up in
        // the user count before it is compared.
        done(a, "12345");
        AppHost.until(() -> false, 500);
        assertEquals("请填写正确的电话号码！", ShadowToast.getTextOfLatestToast());
        assertEquals(users, s.table("users").size());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void personInfoShowsCreditsAndOpensExchange() throws Exception {
        user().edit().putString("USER_INFO_PHONE", PHONE).commit();
        AppHost.start();
        PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // The exchanged count, 100 = 420 − 320, is polled because the credit values come from the
        // server.
        assertTrue(AppHost.until(() -> "100".equals(text(a, R.id.infoperson_item_exchangedcredit_text)), 10000));
        assertEquals("320", text(a, R.id.infoperson_item_curcredit_text));
        assertEquals("420", text(a, R.id.infoperson_item_sumcredit_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.credit_content).getVisibility());
        a.findViewById(R.id.infoperson_item_curcredit).performClick();
        assertEquals(CreditHuaFeiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static CreditHuaFeiActivity huaFei(String phone, int curMark) {
        // Stores the phone and the points the device believes it has; the server's M may differ,
        // and exchangeRefusals depends on that difference.
        user().edit().putString("USER_INFO_PHONE", phone).putString("USER_INFO_CURMARK", "" + curMark).commit();
        CreditHuaFeiActivity a = Robolectric.buildActivity(CreditHuaFeiActivity.class).setup().get();
        // The 10 yuan tile's cost text shows that the server's rules have loaded.
        assertTrue(AppHost.until(() -> text(a, R.id.llt_recharge_10_bottomtext).equals("所需积分:100"), 10000));
        return a;
    }

    @Test
    public void exchangeTenYuanDeductsPoints() throws Exception {
        ReplacementServer s = AppHost.server();
        String phone = newUser(s, "13900000031", 320, 420);
        CreditHuaFeiActivity a = huaFei(phone, 320);
        // With 320 points the 100-point tile can be exchanged, while the 50 yuan tile costs more
        // than 320.
        assertEquals("可以兑换", text(a, R.id.llt_recharge_10_toptext));
        assertEquals("积分不足", text(a, R.id.llt_recharge_50_toptext));
        a.findViewById(R.id.llt_recharge_10).performClick();
        confirm();
        assertTrue(AppHost.until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // 320 − 100 leaves 220, and the screen, the preferences and the server must all agree on
        // it.
        assertEquals("当前可用积分:220", text(a, R.id.credit_huafei_content_title_mark));
        assertEquals("220", user().getString("USER_INFO_CURMARK", ""));
        assertEquals("220", serverUser(s, phone).get("M"));
        Map<String, String> last = s.table("converts").get(s.table("converts").size() - 1);
        assertEquals("10", last.get("N"));
        assertEquals("0", last.get("S"));
    }

    @Test
    public void exchangeRefusals() throws Exception {
        ReplacementServer s = AppHost.server();
        // not enough points: refused on the phone, nothing sent
        String phone = newUser(s, "13900000032", 50, 420);
        // The device believes 320 points, but the 50 yuan tile costs more than that, so the
        // refusal happens on the device.
        CreditHuaFeiActivity a = huaFei(phone, 320);
        a.findViewById(R.id.llt_recharge_50).performClick();
        assertEquals("您的积分不足，不能兑换", ShadowToast.getTextOfLatestToast());
        // the phone believes in more points than the server holds: the server refuses, nothing is deducted
        CreditHuaFeiActivity b = huaFei(phone, 320);
        // The 10 yuan tile costs 100, which is within the 320 the device believes but above the
        // server's 50, so only the server refuses it.
        b.findViewById(R.id.llt_recharge_10).performClick();
        confirm();
        assertTrue(AppHost.until(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("320", user().getString("USER_INFO_CURMARK", ""));
        assertEquals("50", serverUser(s, phone).get("M"));
        // no rule on the server: every tile says so
        List<Map<String, String>> rules = s.table("markrules");
        // The first rule is taken out and put back at index 0 in finally, so other tests see the
        // original order.
        Map<String, String> rule = rules.remove(0);
        try {
            CreditHuaFeiActivity c = Robolectric.buildActivity(CreditHuaFeiActivity.class).setup().get();
            // With the rule gone, the 500 yuan tile is checked as a sample of every tile showing
            // no such activity.
            assertTrue(AppHost.until(() -> text(c, R.id.llt_recharge_500_toptext).equals("无此活动"), 10000));
        } finally {
            rules.add(0, rule);
        }
    }

    static void scrollToEnd(ListView list) {
        // Laying out before and after setSelection gives the list a size and then moves it to the
        // last row; this is the scroll the tests expect to fetch the next page.
        list.layout(0, 0, 480, 200);
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, 480, 200);
    }

    @Test
    public void creditHistoryLoadsNextPageOnScroll() throws Exception {
        ReplacementServer s = AppHost.server();
        String phone = newUser(s, "13900000033", 0, 24);
        // Twelve marks for a user of its own: the first page shows 10, and the scroll fetches the
        // other 2.
        for (int i = 0; i < 12; i++) {
            s.table("marks").add(new LinkedHashMap<>(Map.of("MID", "" + (100 + i), "CP", phone, "MSN", "参与调查",
                    "M", "2", "CT", "2026-09-" + (10 + i) + " 09:00", "RID", "", "MS", "2026-09")));
        }
        user().edit().putString("USER_INFO_PHONE", phone).commit();
        CreditHisListActivity a = Robolectric.buildActivity(CreditHisListActivity.class).setup().get();
        ListView list = ((StepLoadListView) a.findViewById(R.id.creditHis_list_listview)).getListView();
        assertTrue(AppHost.until(() -> list.getAdapter() != null, 10000));
        // The first page holds 10 of the 12 rows.
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertTrue("second page", AppHost.until(() -> list.getAdapter().getCount() == 12, 10000));
    }

    @Test
    public void exchangedListPagesAndOpensDetail() throws Exception {
        ReplacementServer s = AppHost.server();
        String phone = newUser(s, "13900000034", 0, 1100);
        // Eleven exchanges give a full first page of 10 and one more row on the second page.
        for (int i = 0; i < 11; i++) {
            s.table("converts").add(new LinkedHashMap<>(Map.of("CID", "" + (100 + i), "CP", phone, "TN", "话费充值",
                    "M", "100", "N", "10", "S", "0", "CT", "2026-08-" + (10 + i) + " 09:00", "U", "元")));
        }
        user().edit().putString("USER_INFO_PHONE", phone).commit();
        CreditExchangedListActivity a = Robolectric.buildActivity(CreditExchangedListActivity.class).setup().get();
        ListView list = ((StepLoadListView) a.findViewById(R.id.credit_exchangedHis_list_listview)).getListView();
        assertTrue(AppHost.until(() -> list.getAdapter() != null, 10000));
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertTrue("second page", AppHost.until(() -> list.getAdapter().getCount() == 11, 10000));

        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the last exchange added (i = 10), so the list is newest first; its N, unit and
        // TN make up the detail's result text.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CreditExcDetailActivity.class.getName(), detail.getComponent().getClassName());
        CreditExcDetailActivity d = Robolectric.buildActivity(CreditExcDetailActivity.class, detail).setup().get();
        assertEquals("10元话费充值", text(d, R.id.credit_exchangeeddetai_result));
        assertEquals(phone, text(d, R.id.credit_exchangeeddetai_telphone));
        assertEquals("100", text(d, R.id.credit_exchangeeddetai_credit_count_right));
        assertEquals("2026-08-20 09:00", text(d, R.id.credit_exchangeeddetai_credit_time_right));
    }
}
