/*
 * Robolectric tests for the report rules: form checks that stop a send, upload failure and retry,
 * repeated unique IDs, cancelling during a send, deleting media, and the advice page that needs no
 * photo. Tests either drive a ReportActivity from ReportJobsTest.reportPage with fill, or build a
 * PublicReportBO with Devices.report and send it straight through Devices.send, bypassing the
 * page. As in ReportJobsTest, setUp starts AppHost and Devices.atChunxi, and tearDown runs the
 * returned undo action.
 */
package cn.com.pelrara.publicinspectcd.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    private ReplacementServer server;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        restore = Devices.atChunxi();
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /**
     * Sets name, phone and description in one step; also used by ReportJobsTest.
     */
    static void fill(ReportActivity page, String name, String phone, String desc) {
        ((EditText) page.findViewById(R.id.report_name)).setText(name);
        ((EditText) page.findViewById(R.id.report_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.report_desc)).setText(desc);
    }

    @Test
    public void invalidFormIsNotSent() {
        ReportActivity page = ReportJobsTest.reportPage();
        // The row count before any click lets the test show at the end that none of the three
        // rejected forms reached the server.
        int before = server.table("reports").size();
        // A one-character name is rejected with report_name_invalid.
        fill(page, "王", "13900000009", "路灯不亮");
        page.findViewById(R.id.report_btn).performClick();
        assertEquals(page.getString(R.string.report_name_invalid), ShadowToast.getTextOfLatestToast());
        // The five-digit phone "12345" is rejected with report_phone_invalid.
        fill(page, "王五", "12345", "路灯不亮");
        page.findViewById(R.id.report_btn).performClick();
        assertEquals(page.getString(R.string.report_phone_invalid), ShadowToast.getTextOfLatestToast());
        // A description of a single space counts as missing.
        fill(page, "王五", "13900000009", " ");
        page.findViewById(R.id.report_btn).performClick();
        assertEquals(page.getString(R.string.report_desc_miss), ShadowToast.getTextOfLatestToast());
        // Idling runs any pending work, so a send that slipped through would have shown up in the
        // table.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.table("reports").size());
    }

    @Test
    public void failedUploadKeepsRecordAndRetrySendsOnlyMedia() throws Exception {
        File photo = Devices.storage("20261202101010.jpg");
        photo.getParentFile().mkdirs();
        new FileOutputStream(photo).close(); // an empty file: the server refuses it
        PublicReportBO bo = Devices.report("13900000005", "树木倒伏", photo);
        // The send reports failure, but the case itself is created: the kept record is at
        // STAGE_UPLOADED with a positive report ID, and only the photo is at STAGE_ERROR.
        assertFalse(Devices.send(bo));
        PublicReportBO kept = new ReportRecord().getRecord(bo.getUniqueID());
        assertNotNull(kept);
        assertEquals(PublicReportBO.STAGE_UPLOADED, kept.getStage());
        assertTrue(kept.getReportID() > 0);
        assertEquals(MultimediaBO.STAGE_ERROR, kept.getPhotoList().get(0).getStage());

        // The same file is filled with a JPEG, so the retry of the kept record can upload it.
        Devices.jpeg(photo);
        assertTrue(Devices.send(kept));
        assertTrue(AppHost.until(() -> new ReportRecord().getRecord(bo.getUniqueID()) == null, 20000)); // deleted after the answer
        List<Map<String, String>> cases = server.table("reports");
        // Only one case with this description exists after the retry, so the retry did not create
        // the case again.
        assertEquals(1, cases.stream().filter(r -> "树木倒伏".equals(r.get("C"))).count());
        assertEquals(1, cases.get(cases.size() - 1).get("MEDIASTR").split(",").length);
    }

    @Test
    public void repeatedUniqueIdGivesTheStoredCase() throws Exception {
        PublicReportBO bo = Devices.report("13900000004", "路面积水");
        assertTrue(Devices.send(bo));
        // A second report with the same unique ID must map to the first case: same report ID, and
        // one row with this description on the server.
        PublicReportBO again = Devices.report("13900000004", "路面积水");
        again.setUniqueID(bo.getUniqueID());
        assertTrue(Devices.send(again));
        assertEquals(bo.getReportID(), again.getReportID());
        assertEquals(1, server.table("reports").stream().filter(r -> "路面积水".equals(r.get("C"))).count());
    }

    @Test
    public void cancelledSendDeletesTheCase() throws Exception {
        ReportActivity page = ReportJobsTest.reportPage();
        fill(page, "王五", "13900000003", "违章搭建");
        // A one-element array lets the anonymous receiver set a flag that the test can read.
        final boolean[] answered = new boolean[1];
        page.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                answered[0] = true;
            }
        }, new android.content.IntentFilter(ReportDAO.BROADCAST_REPORT_RESULT));
        page.findViewById(R.id.report_btn).performClick();
        // the traffic estimate is confirmed and cancel pressed on the progress dialog before the answer is in
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tasks are run one at a time until the progress dialog appears, so cancel can be pressed
        // before the answer arrives.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's positive button is its cancel action; looping until it closes lets
        // the cancel finish.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (progress.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(AppHost.until(() -> answered[0], 20000)); // the case was stored before the answer
        // Cancelling removes the case from the server even though it was stored first.
        assertTrue(AppHost.until(() -> server.table("reports").stream().noneMatch(r -> "违章搭建".equals(r.get("C"))), 20000));
        // An empty dialog text shows that no result dialog followed the cancel.
        assertEquals("", Devices.dialog());
    }

    @Test
    public void deletedMediaLeavesGalleryStoreAndDisk() throws Exception {
        ReportActivity page = ReportJobsTest.reportPage();
        page.findViewById(R.id.tool_camera).performClick();
        Intent cam = shadowOf(page).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Devices.jpeg(photo);
        shadowOf(page).receiveResult(cam, Activity.RESULT_OK, new Intent());
        GridView gallery = page.findViewById(R.id.media_gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        // The camera photo is registered once in the media store's "images" rows.
        assertEquals(1, Devices.mediaRows("images", photo.getPath()));

        // The delete item at position 0, after its confirm, takes the photo out of the gallery,
        // off the disk and out of the media store.
        page.onContextItemSelected(ReportJobsTest.menuItem(R.id.report_menuDeleteMedia, 0));
        Devices.confirm();
        assertEquals(1, gallery.getAdapter().getCount());
        assertFalse(photo.exists());
        assertEquals(0, Devices.mediaRows("images", photo.getPath()));
    }

    @Test
    public void consultWithoutPhotoIsSentAfterTheHint() throws Exception {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("item", PublicReportBO.ADVICE_TYPEID).putExtra("pageType", ReportActivity.TYPE_ADVICE).putExtra("title", "咨询");
        ReportActivity page = org.robolectric.Robolectric.buildActivity(ReportActivity.class, i).setup().get();
        // The advice page hides the media gallery.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.media_gallery_view).getVisibility());
        fill(page, "王五", "13900000041", "夜间施工需要什么手续？");
        page.findViewById(R.id.report_btn).performClick();
        // Without a photo, a report_photo_miss hint is shown, yet the send still goes on to the
        // traffic estimate.
        assertEquals(page.getString(R.string.report_photo_miss), ShadowToast.getTextOfLatestToast());
        Devices.confirm(); // traffic estimate
        assertTrue(AppHost.until(() -> Devices.dialog().contains("咨询已提交成功"), 20000));
        List<Map<String, String>> cases = server.table("reports");
        // The advice case reaches the server with TID "3".
        assertEquals("3", cases.get(cases.size() - 1).get("TID"));
    }
}
