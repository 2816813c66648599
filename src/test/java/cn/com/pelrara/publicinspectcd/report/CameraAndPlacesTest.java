/*
 * Runs the in-app camera and the place picker with the Devices shadows for Camera and Geocoder.
 * setUp sets the server's ISECAM row to "1" and clears SysConfig.curSysCfgVer, so AppHost.start
 * receives the server's config; then it takes the restorer from Devices.atChunxi. tearDown undoes
 * each step: it sets ISECAM back, clears the stored config, re-initialises SysConfig, puts back
 * the saved version and empties the place table. The camera test goes from the report page to
 * CameraActivity and back, then checks the gallery and the MediaStore. The place test gives the
 * geocoder answers by name and checks the picked place's result.
 */
package cn.com.pelrara.publicinspectcd.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.multimedia.CameraActivity;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SPKeys;

/** The in-app camera (server config ISECAM=1) and the nearby-place picker, on the device stand-ins of Devices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Devices.JpegCamera.class, Devices.Places.class})
public class CameraAndPlacesTest {

    // The live sysconfig row for ISECAM, changed in setUp and set back in tearDown.
    private Map<String, String> isecam;
    // The version saved before setUp clears it, so tearDown can put it back.
    private Object cfgVer;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        // The whole table is scanned; the last row named ISECAM is the one kept.
        for (Map<String, String> row : AppHost.server().table("sysconfig")) {
            if ("ISECAM".equals(row.get("CFGN"))) {
                isecam = row;
            }
        }
        isecam.put("CFGV", "1");
        cfgVer = ReflectionHelpers.getStaticField(SysConfig.class, "curSysCfgVer");
        // Changed through reflection, as the field is accessed by name.
        ReflectionHelpers.setStaticField(SysConfig.class, "curSysCfgVer", null); // a fresh install: the server sends its config
        // AppHost.start comes before Devices.atChunxi, because atChunxi is meant to run after the
        // start.
        AppHost.start();
        restore = Devices.atChunxi();
    }

    @After
    public void tearDown() {
        isecam.put("CFGV", "0");
        // back to the config the other tests start with (defaults; the server's is sent once per run)
        RuntimeEnvironment.getApplication().getSharedPreferences(SPKeys.SP_PELRARA_SYSCONFIG, Context.MODE_PRIVATE).edit().clear().commit();
        SysConfig.initinalize();
        ReflectionHelpers.setStaticField(SysConfig.class, "curSysCfgVer", cfgVer);
        // BY_NAME is static, so places left here would leak into later tests.
        Devices.Places.BY_NAME.clear();
        restore.run();
    }

    @Test
    public void inAppCameraPhotoJoinsReport() throws Exception {
        ReportActivity page = ReportJobsTest.reportPage();
        page.findViewById(R.id.tool_camera).performClick();
        // The camera is started for a result, so it is read with getNextStartedActivityForResult.
        Intent cam = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cam.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cam).setup().get();
        camera.findViewById(R.id.camera_btnTakePhoto).performClick();
        camera.findViewById(R.id.camera_btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera's result is handed back to the report page by hand, as a device would.
        shadowOf(page).receiveResult(cam, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        GridView gallery = page.findViewById(R.id.media_gallery);
        assertEquals(2, gallery.getAdapter().getCount()); // the photo and the add tile
        gallery.performItemClick(null, 0, 0);
        Uri photo = shadowOf(page).getNextStartedActivity().getData();
        // The saved photo's path must be the picture root followed by 14 digits and .jpg.
        assertTrue(photo.getPath(), photo.getPath().matches(SysConfig.getPicRoot() + "\\d{14}\\.jpg"));
        // Saving must add exactly one images row for that file.
        assertEquals(1, Devices.mediaRows("images", photo.getPath()));
    }

    @Test
    public void nearbyPlaceIsPicked() {
        Devices.Places.BY_NAME.put("美食", Collections.singletonList(
                Devices.Places.place("龙抄手", "成都市锦江区春熙路南段6号", 30.6560, 104.0810)));
        Devices.Places.BY_NAME.put("公司", Arrays.asList(
                Devices.Places.place("春熙商贸公司", "成都市锦江区总府路2号", 30.6590, 104.0790),
                Devices.Places.place("双流公司", "成都市双流区", 30.5700, 103.9200))); // beyond 5 km
        LocationActivity places = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // The list fills only once the progress dialog is gone.
        assertTrue(AppHost.until(() -> !Devices.progressShowing(), 20000));
        ListView list = places.findViewById(R.id.choose_location_listview);
        // Of the three places given, two are listed; the one past 5 km is left out.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        Intent result = shadowOf(places).getResultIntent();
        // Coordinates come back as degrees times 1e6 truncated to int, about 30659000; the
        // expectation uses the same cast, so the rounding matches.
        assertEquals((int) (30.6590 * 1e6), result.getIntExtra("latitude", 0));
        assertEquals((int) (104.0790 * 1e6), result.getIntExtra("longtitude", 0));
        assertEquals("成都市锦江区总府路2号", result.getStringExtra("addressDesc"));
        assertTrue(places.isFinishing());
    }
}
