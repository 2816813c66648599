/*
 * Robolectric tests that drive the public report flow end to end: choosing a category on the home
 * sheet, filling the report form, attaching camera, gallery, sound and video media, picking a spot
 * on the map, and sending to the replacement server, whose "reports" table is then read back. Each
 * test builds a ReportActivity, either through reportPage or from an intent carrying "item",
 * "pageType" and "title". It then acts through clicks, receiveResult and main-looper idling, and
 * checks started intents, toasts, dialogs and stored rows. setUp and tearDown bracket every test,
 * and reportPage and menuItem are also used by ReportRulesTest.
 */
package cn.com.pelrara.publicinspectcd.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.FileMusicPickerActivity;
import cn.com.pelrara.publicinspectcd.multimedia.SoundRecorder;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Handle to the replacement server that the app sends to; tests read its "reports" table to
     * see what arrived.
     */
    private ReplacementServer server;
    /**
     * Undo action returned by Devices.atChunxi; tearDown runs it so the next test starts from the
     * same device state.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        // AppHost is started before server() is asked for, so the server handle belongs to the
        // running host.
        AppHost.start();
        restore = Devices.atChunxi();
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    @Test
    public void categoryChoiceOpensReportPage() {
        ReportHomeActivity home = Robolectric.buildActivity(ReportHomeActivity.class).setup().get();
        LinearLayout rows = home.findViewById(R.id.sheet_panel_item);
        // The sheet must hold exactly three rows, and the row at index 1 must open the suggestion
        // page, so reordering the rows breaks this test.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PublicReportBO.SUGGEST_TYPEID, next.getIntExtra("item", 0));
        assertEquals(ReportActivity.TYPE_SUGGEST, next.getIntExtra("pageType", 0));
    }

    /**
     * Builds a fully set-up report-type page (REPORT_TYPEID, TYPE_REPORT) that the report tests in
     * both classes start from.
     */
    static ReportActivity reportPage() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("item", PublicReportBO.REPORT_TYPEID).putExtra("pageType", ReportActivity.TYPE_REPORT).putExtra("title", "上报");
        return Robolectric.buildActivity(ReportActivity.class, i).setup().get();
    }

    @Test
    public void reportWithCameraAndGalleryPhotosReachesServer() throws Exception {
        ReportActivity page = reportPage();
        ((EditText) page.findViewById(R.id.report_name)).setText("王五");
        ((EditText) page.findViewById(R.id.report_phone)).setText("13900000009");
        ((EditText) page.findViewById(R.id.report_desc)).setText("路灯不亮");

        // The camera tool starts ACTION_IMAGE_CAPTURE for a result, with an EXTRA_OUTPUT Uri
        // naming the file that the page will later read.
        page.findViewById(R.id.tool_camera).performClick();
        Intent cam = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // A JPEG is written to the EXTRA_OUTPUT path before the result comes back, because the
        // capture result carries no data and the photo is expected at that path.
        Devices.jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(page).receiveResult(cam, Activity.RESULT_OK, new Intent());
        // Idling lets the gallery bind its first tile, so the photo's bitmap can be taken from the
        // row's ImageView.
        shadowOf(Looper.getMainLooper()).idle();
        GridView gallery = page.findViewById(R.id.media_gallery);
        ImageView shown = gallery.getChildAt(0).findViewById(R.id.img);
        // The first photo's bitmap is kept so it can be checked after the second photo is added
        // and the gallery changes.
        Bitmap first = ((BitmapDrawable) shown.getDrawable()).getBitmap();

        page.findViewById(R.id.tool_photo).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        File picked = Devices.jpeg(Devices.storage("IMG_1.jpg"));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertFalse(first.isRecycled()); // the row draws it until it is bound again

        page.findViewById(R.id.report_btn).performClick();
        Devices.confirm(); // traffic estimate
        // The submit runs asynchronously, so the test waits under AppHost.until with a 20000 limit
        // for the success dialog instead of asserting at once.
        assertTrue(AppHost.until(() -> Devices.dialog().contains("提交成功"), 20000));

        List<Map<String, String>> reports = server.table("reports");
        // The last row of the table is the report just sent.
        Map<String, String> stored = reports.get(reports.size() - 1);
        assertEquals("路灯不亮", stored.get("C"));
        // LAT is the latitude scaled by 1e6 and rounded, as in mapPickSetsReportLocation, so
        // 30.6572 is stored as "30657200".
        assertEquals("30657200", stored.get("LAT"));
        // MEDIASTR lists the media as comma-separated entries, one for the camera photo and one
        // for the gallery photo.
        assertEquals(2, stored.get("MEDIASTR").split(",").length);
        // The local record under this phone number must vanish once the server has answered.
        assertTrue(AppHost.until(() -> new ReportRecord().getRecords(0, "13900000009").isEmpty(), 20000)); // deleted after the answer
    }

    @Test
    public void chosenMainAndSubTypeGoWithTheReport() throws Exception {
        ReportActivity page = reportPage();
        Spinner mainType = page.findViewById(R.id.event_maintype);
        Spinner subType = page.findViewById(R.id.event_subtype);
        // Three main types are offered, and the sub type spinner is refilled only after the main
        // selection has been handled on the main looper.
        assertEquals(3, mainType.getCount());
        mainType.setSelection(1); // 园林绿化: its sub types 路灯, 绿化护栏
        shadowOf(Looper.getMainLooper()).idle();
        // After the main type at index 1 is chosen and the looper idles, its two sub types are
        // loaded.
        assertEquals(2, subType.getCount());
        subType.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ReportRulesTest.fill(page, "王五", "13900000052", "绿化护栏倒了");
        page.findViewById(R.id.report_btn).performClick();
        Devices.confirm(); // traffic estimate
        assertTrue(AppHost.until(() -> Devices.dialog().contains("提交成功"), 20000));
        List<Map<String, String>> reports = server.table("reports");
        Map<String, String> stored = reports.get(reports.size() - 1);
        assertEquals("绿化护栏倒了", stored.get("C"));
        // The event, main and sub type IDs reach the server as strings in their own columns; these
        // three expected values go with main type index 1 and sub type index 1.
        assertEquals("2", stored.get("_eventTypeID"));
        assertEquals("204", stored.get("_mainTypeID"));
        assertEquals("20408", stored.get("_subTypeID"));
    }

    @Test
    public void locationAndTimeGoIntoDescription() throws Exception {
        ReportActivity page = reportPage();
        // The page fills location_desc on creation, before any tool is used.
        assertEquals("成都市锦江区春熙路8号", ((TextView) page.findViewById(R.id.location_desc)).getText().toString());
        EditText desc = page.findViewById(R.id.report_desc);
        desc.setText("井盖缺失");
        // After its confirm, the location tool adds the address to the end of the description
        // text.
        page.findViewById(R.id.tool_location).performClick();
        Devices.confirm();
        assertEquals("井盖缺失成都市锦江区春熙路8号", desc.getText().toString());
        // setText does not leave the cursor at the end, so it is moved there; the date then
        // follows the existing text, as the pattern below expects.
        desc.setSelection(desc.length());
        page.findViewById(R.id.tool_date).performClick();
        Devices.confirm();
        // The date tool adds a "yyyy-MM-dd HH:mm" style stamp after the description; the text
        // itself is the failure message.
        assertTrue(desc.getText().toString(), desc.getText().toString().matches("井盖缺失.*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // The counter shows the current length out of a 200 character limit.
        assertEquals(desc.getText().length() + "/200", ((TextView) page.findViewById(R.id.report_desc_leftno)).getText().toString());
    }

    @Test
    public void mapPickSetsReportLocation() throws Exception {
        ReportActivity page = reportPage();
        // Clicking the location text and then edit_location starts ChooseLocActivity for a result.
        page.findViewById(R.id.location_desc).performClick();
        page.findViewById(R.id.edit_location).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // The map activity is built from the pick intent, so its result can be handed back to the
        // report page.
        ChooseLocActivity map = Robolectric.buildActivity(ChooseLocActivity.class, pick).setup().get();
        View mapView = map.findViewById(R.id.map_view);
        // The map view needs a size, or the touch at (100, 100) would fall outside it.
        mapView.layout(0, 0, 480, 640);
        long t = SystemClock.uptimeMillis();
        // A press held for one second of looper time at one point, DOWN then UP 1000 ms later,
        // chooses that point on the map.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.choose_location_map_confirm_btn).performClick();
        Intent result = shadowOf(map).getResultIntent();
        double lat = result.getDoubleExtra("latitude", 0);
        // The chosen latitude must differ from 30.6572, the starting point, which shows that the
        // press moved the location.
        assertTrue(lat > 30 && lat != 30.6572);
        // The map result is handed back to the page under the original pick intent, as the system
        // would deliver it.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, result);

        ((EditText) page.findViewById(R.id.report_name)).setText("王五");
        ((EditText) page.findViewById(R.id.report_phone)).setText("13900000007");
        ((EditText) page.findViewById(R.id.report_desc)).setText("路名牌缺失");
        page.findViewById(R.id.report_btn).performClick();
        Devices.confirm();
        assertTrue(AppHost.until(() -> Devices.dialog().contains("提交成功"), 20000));
        List<Map<String, String>> reports = server.table("reports");
        // The stored LAT is the picked latitude times 1e6, rounded, as a string.
        assertEquals("" + Math.round(lat * 1e6), reports.get(reports.size() - 1).get("LAT"));
    }

    @Test
    public void soundAndVideoAreReviewedAndRemoved() throws Exception {
        ReportActivity page = reportPage();
        // The sound tool starts SoundRecorder for a result; its intent is reused to build the
        // recorder and to return its answer.
        page.findViewById(R.id.tool_soundrec).performClick();
        Intent rec = shadowOf(page).getNextStartedActivityForResult().intent;
        final byte[] pcm = new byte[1600];
        // The fake microphone hands over 1600 zero bytes on the first read and -1 after that, so
        // recording ends with a short clip.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            boolean sent;

            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                if (sent) {
                    return -1;
                }
                sent = true;
                int n = Math.min(len, pcm.length);
                System.arraycopy(pcm, 0, b, off, n);
                return n;
            }
        });
        SoundRecorder recorder = Robolectric.buildActivity(SoundRecorder.class, rec).setup().get();
        // Record, stop and OK in that order give RESULT_OK and a result intent naming the
        // recording.
        recorder.findViewById(R.id.recorder_btnRec).performClick();
        recorder.findViewById(R.id.recorder_btnStop).performClick();
        recorder.findViewById(R.id.recorder_btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        shadowOf(page).receiveResult(rec, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        page.findViewById(R.id.tool_videorec).performClick();
        Intent lost = shadowOf(page).getNextStartedActivityForResult().intent;
        // The first video result points at a content Uri with no file behind it, so the page shows
        // report_video_not_exist and adds nothing.
        shadowOf(page).receiveResult(lost, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/999")));
        assertEquals(page.getString(R.string.report_video_not_exist), ShadowToast.getTextOfLatestToast()); // no file behind it

        page.findViewById(R.id.tool_videorec).performClick();
        Intent cap = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cap.getAction());
        // A 4096-byte file stands in for the captured video; its file Uri is returned as the
        // capture result.
        File video = Devices.bytes(Devices.storage("VID_1.mp4"), 4096);
        shadowOf(page).receiveResult(cap, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        GridView gallery = page.findViewById(R.id.media_gallery);
        assertEquals(3, gallery.getAdapter().getCount()); // sound, video, add tile
        // The gallery item at position 0 is the sound, and clicking it starts an ACTION_VIEW
        // intent with an audio MIME type.
        gallery.performItemClick(null, 0, 0);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getType(), play.getType().startsWith("audio"));

        // The remove menu item at position 1 takes the video out of the gallery, 3 tiles down to
        // 2, but the video file stays on disk, unlike the delete item.
        page.onContextItemSelected(menuItem(R.id.report_menuRemoveMedia, 1));
        assertEquals(2, gallery.getAdapter().getCount());
        assertTrue(video.exists());
    }

    @Test
    public void recreatedReportPageKeepsOneAddTile() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("item", PublicReportBO.REPORT_TYPEID).putExtra("pageType", ReportActivity.TYPE_REPORT).putExtra("title", "上报");
        // The ActivityController is kept, rather than only the activity, so the page can be
        // recreated with its saved state.
        ActivityController<ReportActivity> page = Robolectric.buildActivity(ReportActivity.class, i).setup();
        page.get().findViewById(R.id.tool_photo).performClick();
        Intent pick = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        File picked = Devices.jpeg(Devices.storage("IMG_2.jpg"));
        shadowOf(page.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        page.recreate(); // e.g. a rotation
        GridView gallery = page.get().findViewById(R.id.media_gallery);
        // After recreation the gallery must still hold exactly the photo and one add tile, not a
        // second add tile.
        assertEquals(2, gallery.getAdapter().getCount()); // the photo and one add tile
    }

    @Test
    public void pickedPhotoWithoutExtensionIsAdded() throws Exception {
        ReportActivity page = reportPage();
        page.findViewById(R.id.tool_photo).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picked file name "IMG_3" has no extension, yet it must still be taken as a photo.
        File picked = Devices.jpeg(Devices.storage("IMG_3"));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        GridView gallery = page.findViewById(R.id.media_gallery);
        assertEquals(2, gallery.getAdapter().getCount()); // the photo and the add tile
    }

    @Test
    public void playbackCountdownShowsRecordedLengthInHalfHourZone() throws Exception {
        // The default zone is saved, and the finally block puts it back, because
        // TimeZone.setDefault is global and would leak into other tests.
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata has a half-hour offset, so a length formatted as a wall-clock time in the
        // default zone would show the wrong minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // The source returns -1 on every read, so the recorded length comes from looper time
            // alone.
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                    return -1;
                }
            });
            SoundRecorder recorder = Robolectric.buildActivity(SoundRecorder.class).setup().get();
            recorder.findViewById(R.id.recorder_btnRec).performClick();
            // Recording runs for 12400 ms of main-looper time before stop is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12400));
            recorder.findViewById(R.id.recorder_btnStop).performClick();
            // The recording lives in the public Music directory under the name shown in
            // recorder_tvMediaName.
            File voice = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC),
                    ((TextView) recorder.findViewById(R.id.recorder_tvMediaName)).getText().toString());
            // ShadowMediaPlayer reports a 12400 ms duration for that exact path, so playback sees
            // the recorded length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(12400, 0));
            recorder.findViewById(R.id.recorder_btnPlay).performClick();
            assertEquals("00:11", ((TextView) recorder.findViewById(R.id.recorder_tvCountDown)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void soundFileIsPickedFromStorage() throws Exception {
        // The 2048-byte song is written under Music before the page exists, so the picker finds it
        // when it lists the files.
        File song = Devices.bytes(new File(android.os.Environment.getExternalStorageDirectory(), "Music/20261201090000.mp3"), 2048);
        ReportActivity page = reportPage();
        page.findViewById(R.id.tool_soundadd).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        FileMusicPickerActivity picker = Robolectric.buildActivity(FileMusicPickerActivity.class, pick).setup().get();
        android.widget.ListView files = picker.findViewById(R.id.list);
        // The picker fills its list asynchronously, so the test waits until exactly one file is
        // listed.
        assertTrue(AppHost.until(() -> files.getAdapter().getCount() == 1, 20000));
        files.performItemClick(null, 0, 0);
        picker.findViewById(R.id.okayButton).performClick();
        // The picker's own result code and intent are passed back to the report page unchanged.
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        GridView gallery = page.findViewById(R.id.media_gallery);
        assertEquals(2, gallery.getAdapter().getCount()); // the sound and the add tile
        gallery.performItemClick(null, 0, 0);
        // Clicking the sound tile opens the picked file's own Uri.
        assertEquals(Uri.fromFile(song), shadowOf(page).getNextStartedActivity().getData());
    }

    /**
     * Builds a context menu item whose menu info carries the gallery position, with a null target
     * view and id 0, since onContextItemSelected needs the position to know which media to act on.
     */
    static MenuItem menuItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }
}
