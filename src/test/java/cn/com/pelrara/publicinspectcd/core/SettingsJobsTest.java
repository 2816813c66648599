/*
 * Opens the "系统设置" tab in a freshly started MainActivity before each test and then works through
 * its rows. The rows tested are theme colour, clear cache, feedback, traffic chart and exit, plus
 * the separate change-password tab. Rows are tapped through MainShellTest's helpers so that the
 * shell's one-second guard is honoured. Dialogs are found by fragment tag or as Robolectric's
 * latest AlertDialog. Started activities are read from the shadow of the activity that started
 * them.
 */
package cn.com.pelrara.publicinspectcd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.config.AppSetting;
import cn.com.pelrara.publicinspectcd.util.config.FeedbackActivity;
import cn.com.pelrara.publicinspectcd.util.config.ThemeUtils;
import cn.com.pelrara.publicinspectcd.util.config.UpdatePasswordFragment;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.monitor.TrafficStatsActivity;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

/** The settings tab (ConfigFragment) and its rows, and the change-password tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Started fresh for each test, with the settings page already showing.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        main = AppHost.start();
        MainShellTest.openMore(main, "系统设置");
    }

    private void tapRow(int id) {
        // Finds the row inside the current page's view and taps it with the guard waits.
        MainShellTest.tap(MainShellTest.shown(main).getView().findViewById(id));
    }

    @Test
    public void themePickRecoloursTheTitles() {
        tapRow(R.id.config_item_theme);
        // The colour picker is a DialogFragment found by its tag.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ColorDialogFragment");
        GridView grid = dialog.getView().findViewById(R.id.grid);
        // Picks position 0, the first colour in the grid.
        grid.performItemClick(null, 0, 0);
        assertEquals(0, AppSetting.getThemeColor());
        View title = main.findViewById(R.id.navbar_more).findViewById(R.id.page_title);
        // The title bar of the "更多" list must take the first colour from row 0 of themeColorArr.
        assertEquals(main.getResources().getColor(ThemeUtils.themeColorArr[0][0]),
                ((ColorDrawable) title.getBackground()).getColor());
    }

    @Test
    public void clearCacheEmptiesTablesAndMediaFolders() {
        // A file in the image cache and a news row are planted, and clearing must remove both.
        File news = new File(Directory.CACHE_VIEWSIMAGE + "n1.jpg");
        FileUtil.saveStrToFile("jpg", news.getPath());
        DBOpenHelper.getWritableDatabase().execSQL("insert into toPublicNews (newsid, title) values (1, 't')");
        tapRow(R.id.config_item_clearcache_rlt);
        // Clearing only happens after the confirm dialog's positive button is pressed.
        StartJobsTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(news.exists());
        Cursor c = DBOpenHelper.getWritableDatabase().rawQuery("select count(*) from toPublicNews", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        assertEquals("缓存清除完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsHandedToASendApp() {
        tapRow(R.id.config_item_feedback_rlt);
        // The feedback row does not send anything itself; it starts FeedbackActivity.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13900000001");
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("路灯坏了");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, the way a chooser
        // intent does.
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("路灯坏了"));
        // The activity finishes once it has handed the text over.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void trafficRowOpensTheChart() {
        tapRow(R.id.traffic_stats_rlt);
        assertEquals(TrafficStatsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitRowAsksThenCloses() {
        tapRow(R.id.config_item_exit_rlt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出？", StartJobsTest.message(dialog));
        StartJobsTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.until(main::isFinishing, 5000));
        // Exiting from the settings row also sets MainActivity's static isExit flag.
        assertTrue(MainActivity.isExit);
    }

    @Test
    public void changePasswordSendsItToTheServer() throws Exception {
        // The first user row of the shared server table; the server changes this map in place, so
        // the check below reads the same object.
        Map<String, String> user = AppHost.server().table("users").get(0);
        String old = user.get("PWD");
        // The stored phone is what the password page uses to find this user on the server.
        SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_PHONE", user.get("CP"));
        try {
            MainShellTest.openMore(main, "修改密码");
            assertTrue(MainShellTest.shown(main) instanceof UpdatePasswordFragment);
            View page = MainShellTest.shown(main).getView();
            // the page looks up the user's server id in the background first
            assertTrue(AppHost.until(() -> (int) ReflectionHelpers.getField(MainShellTest.shown(main), "userID") > 0, 5000));
            ((EditText) page.findViewById(R.id.txt_old_password)).setText(old);
            ((EditText) page.findViewById(R.id.txt_new_password1)).setText("new_pw1");
            ((EditText) page.findViewById(R.id.txt_new_password2)).setText("new_pw1");
            // Submits the old password and the matching new password twice.
            MainShellTest.tap(page.findViewById(R.id.update_btnSubmit));
            assertTrue(AppHost.until(() -> "修改密码成功.".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // The server's own row must now hold the new password.
            assertEquals("new_pw1", user.get("PWD"));
        } finally {
            // Restores the password so that later tests see the server table as it was.
            user.put("PWD", old);
        }
    }
}
