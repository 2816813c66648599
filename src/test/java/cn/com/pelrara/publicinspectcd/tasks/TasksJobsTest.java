/*
 * Covers the supervisor's task checks. The task list tab loads two tasks from the replacement
 * server, and opening the first leads to CheckTaskActivity. There a photo from the camera intent,
 * contact details and a description are submitted, and the stored task and check rows on the
 * server are inspected. A second case submits without a photo and is refused before anything
 * reaches the server. setUp stores a user profile, starts the app and moves the device location;
 * tearDown puts the location back.
 */
package cn.com.pelrara.publicinspectcd.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.report.Devices;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;
import cn.com.pelrara.replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TasksJobsTest {

    private ReplacementServer server;
    private Runnable restore;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The profile is written to shared preferences before AppHost.start, so it is already
        // present when the app starts.
        SharedPrefTool.setValueArray("SP_USER_INFO", new String[] {"USER_INFO_NAME", "USER_INFO_PHONE", "USER_INFO_CERTIFICATENO"},
                new String[] {"张三", "13900000001", "510100199001010011"});
        main = AppHost.start();
        // Devices.atChunxi returns a Runnable that undoes its change; tearDown runs it so the next
        // test does not inherit the location.
        restore = Devices.atChunxi();
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    @Test
    public void supervisorChecksTaskWithPhoto() throws Exception {
        AppHost.tab(main, "tasks.TaskListFragment");
        ListView list = ((StepLoadListView) main.findViewById(R.id.case_list_listview)).getListView();
        // The list loads in the background, so the test waits up to twenty seconds for exactly two
        // rows.
        assertTrue(AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
        PublicReportBO task = (PublicReportBO) list.getAdapter().getItem(0);
        assertEquals("T20261201", task.getTaskNum());
        String row = AppHost.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, !row.contains("[重新提交]") && !row.contains("[删除]")); // links no task row handles
        // A null view at position 0 is enough to fire the item click; the activity it starts is
        // then picked up from the main screen.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();

        ActivityController<CheckTaskActivity> page = Robolectric.buildActivity(CheckTaskActivity.class, open).setup();
        page.get().findViewById(R.id.tool_camera).performClick();
        // The camera tap starts an activity for result whose EXTRA_OUTPUT names the file for the
        // picture; the test writes a JPEG to that path as the camera would.
        Intent cam = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        Devices.jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        page.recreate(); // e.g. a rotation while the camera is open
        CheckTaskActivity check = page.get();
        // The result goes to the recreated instance, so the submission below only succeeds if the
        // new instance still knows where the photo was written.
        shadowOf(check).receiveResult(cam, Activity.RESULT_OK, new Intent());
        ((EditText) check.findViewById(R.id.report_name)).setText("张三");
        ((EditText) check.findViewById(R.id.report_phone)).setText("13900000001");
        ((EditText) check.findViewById(R.id.report_desc)).setText("已整改完毕");
        check.findViewById(R.id.check_tglbtnHandlged).performClick();
        check.findViewById(R.id.report_btn).performClick();
        Devices.confirm(); // traffic estimate
        // The success message appears in a dialog after the upload, polled for up to twenty
        // seconds.
        assertTrue(AppHost.until(() -> Devices.dialog().contains("上报成功"), 20000));

        // Row 0 of the tasks table is the task just checked; its media path starts with a folder
        // named after the task number and a file name that begins with the same number.
        Map<String, String> stored = server.table("tasks").get(0);
        assertEquals("3", stored.get("SID"));
        assertEquals("已整改完毕", stored.get("REO"));
        assertTrue(stored.get("MEDIASTR").startsWith("PublicCG/Task/T20261201/T20261201_3_1_"));
        List<Map<String, String>> checks = server.table("checks");
        Map<String, String> c = checks.get(checks.size() - 1);
        assertEquals("1", c.get("picNum"));
        assertEquals("0", c.get("videoNum"));
    }

    @Test
    public void checkWithoutPhotoIsRefused() throws Exception {
        // A task carrying only a number is enough here, because the missing photo is refused
        // before any upload.
        PublicReportBO task = new PublicReportBO();
        task.setTaskNum("T20261202");
        Intent open = new Intent(main, CheckTaskActivity.class).putExtra("reportBO", task);
        CheckTaskActivity check = Robolectric.buildActivity(CheckTaskActivity.class, open).setup().get();
        ((EditText) check.findViewById(R.id.report_name)).setText("张三");
        ((EditText) check.findViewById(R.id.report_phone)).setText("13900000001");
        ((EditText) check.findViewById(R.id.report_desc)).setText("路灯已修复");
        // The check count is taken before the tap, so the refusal can be shown to add no row on
        // the server.
        int checks = server.table("checks").size();
        check.findViewById(R.id.report_btn).performClick();
        assertEquals(check.getString(R.string.report_photo_miss), ShadowToast.getTextOfLatestToast());
        assertEquals("", Devices.dialog());
        assertEquals(checks, server.table("checks").size());
    }
}
