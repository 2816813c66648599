/*
 * Drives the advert screens end to end against the replacement server: list, add form, camera or
 * gallery photo, publish, then the list and detail page again. setUp starts the app first, then
 * applies Devices.atChunxi and keeps the Runnable it returns, which tearDown runs after each test.
 * The server table adverts is read back to check what the upload stored. The two shorter tests
 * check only how many tiles the form's media gallery holds.
 */
package cn.com.pelrara.publicinspectcd.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.report.Devices;
import cn.com.pelrara.replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertJobsTest {

    private ReplacementServer server;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        AppHost.start(); // ImageLoader draws into MainActivity's window
        // The returned Runnable is kept so that tearDown can undo this setting after each test.
        restore = Devices.atChunxi();
        // The server already runs after start, so this returns the same instance and only points
        // the settings and storage at it again.
        server = AppHost.server();
    }

    @After
    public void tearDown() {
        restore.run();
    }

    @Test
    public void advertIsPublishedWithPhotoListedAndShown() throws Exception {
        AdvertListActivity list = Robolectric.buildActivity(AdvertListActivity.class).setup().get();
        list.findViewById(R.id.config_title_right_btn).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AdvertAddActivity form = Robolectric.buildActivity(AdvertAddActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et_ad_title)).setText("家电维修");
        ((EditText) form.findViewById(R.id.et_ad_content)).setText("上门维修各类家电");
        ((EditText) form.findViewById(R.id.report_name)).setText("王五");
        ((EditText) form.findViewById(R.id.report_phone)).setText("13900000006");
        form.findViewById(R.id.tool_camera).performClick();
        // The camera is opened for a result; the form names the file it expects in EXTRA_OUTPUT,
        // and the JPEG is written there before the result arrives, so the form finds a real photo
        // when it reads that path.
        Intent cam = shadowOf(form).getNextStartedActivityForResult().intent;
        Devices.jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(form).receiveResult(cam, Activity.RESULT_OK, new Intent());
        form.findViewById(R.id.report_btn).performClick();
        Devices.confirm(); // traffic estimate
        // Waits up to 20 seconds of wall time while the main looper runs, since the upload answers
        // on background threads.
        assertTrue(AppHost.until(() -> Devices.dialog().contains("发布成功"), 20000));
        List<Map<String, String>> adverts = server.table("adverts");
        // The newly published advert is taken to be the last row the server appended.
        Map<String, String> stored = adverts.get(adverts.size() - 1);
        assertEquals("家电维修", stored.get("T"));
        // The stored picture path must sit under the folder named by the advert's own NID, e.g.
        // NID 7 gives PublicCG/Advert/7/ followed by the file.
        assertTrue(stored.get("PIC").startsWith("PublicCG/Advert/" + stored.get("NID") + "/"));

        AdvertListActivity again = Robolectric.buildActivity(AdvertListActivity.class).setup().get();
        ListView rows = again.findViewById(R.id.lv_notice);
        assertTrue(AppHost.until(() -> rows.getAdapter() != null, 20000));
        // Three rows: the advert just published plus the two the server already held.
        assertEquals(3, rows.getAdapter().getCount());
        // Position 0 is the newest advert, so the list is expected newest first.
        AdvertBO newest = (AdvertBO) rows.getAdapter().getItem(0);
        assertEquals("家电维修", newest.getTitle());
        // A null convertView makes the adapter inflate a fresh row, so its texts can be read
        // without the list being drawn.
        View older = rows.getAdapter().getView(1, null, rows);
        assertEquals("本周六上午在社区广场举办义诊。", ((TextView) older.findViewById(R.id.tv_content)).getText().toString());
        rows.performItemClick(null, 0, 0);
        Intent show = shadowOf(again).getNextStartedActivity();
        AdvertShowActivity page = Robolectric.buildActivity(AdvertShowActivity.class, show).setup().get();
        assertEquals("家电维修", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout box = page.findViewById(R.id.ll_imgs);
        // The photos are taken from the last child of the image box, which must hold exactly one
        // view for the one photo sent.
        LinearLayout images = (LinearLayout) box.getChildAt(box.getChildCount() - 1);
        assertEquals(1, images.getChildCount());
        File local = new File(newest.getAllMediaList().get(0).getFile());
        // The shown page fetches the photo into a local file in the background, so the test waits
        // for that file to appear.
        assertTrue(AppHost.until(local::exists, 20000));
    }

    @Test
    public void recreatedAdvertFormKeepsOneAddTile() throws Exception {
        ActivityController<AdvertAddActivity> form = Robolectric.buildActivity(AdvertAddActivity.class).setup();
        // Recreating runs the form's save and restore path; without that, a duplicated add tile
        // would not show.
        form.recreate(); // e.g. a rotation
        GridView gallery = form.get().findViewById(R.id.media_gallery);
        // A fresh form with no media shows just the tile that adds one.
        assertEquals(1, gallery.getAdapter().getCount()); // only the add tile
    }

    @Test
    public void pickedPhotoWithoutExtensionIsAdded() throws Exception {
        AdvertAddActivity form = Robolectric.buildActivity(AdvertAddActivity.class).setup().get();
        form.findViewById(R.id.tool_photo).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picked file name has no extension, so the form must accept a photo by its content
        // URI alone.
        File picked = Devices.jpeg(Devices.storage("IMG_AD3"));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        GridView gallery = form.findViewById(R.id.media_gallery);
        // Two tiles after one pick: the photo itself and the add tile that always follows.
        assertEquals(2, gallery.getAdapter().getCount()); // the photo and the add tile
    }
}
