/*
 * Checks the service screens against the replacement server that AppHost.server() starts. It
 * covers two web pages whose loaded HTML is searched, the weather summary built from the server's
 * weather table, the camera-backed torch, and the car park list that hands a park's coordinates to
 * the map. Some tests change the shared server tables in place and restore them in a finally
 * block, so later tests see the original rows.
 */
package cn.com.pelrara.publicinspectcd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.MapActivity;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;

/** The service pages: air quality, weather, torch and car parks, fetched from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    @Before
    public void host() throws Exception {
        // The helper is configured for this run's application, and the server is started, before
        // each test builds any activity.
        ActivityHelper.configHelper(RuntimeEnvironment.getApplication());
        AppHost.server();
    }

    /**
     * Waits up to ten seconds for the WebView to receive HTML through loadDataWithBaseURL. It then
     * checks that the view is visible and returns that HTML so callers can search it for table
     * cells and hidden blocks.
     */
    private static String page(Activity a, int webId) {
        WebView web = a.findViewById(webId);
        assertTrue(AppHost.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        assertEquals(View.VISIBLE, web.getVisibility());
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void airQualityPageHidesSiteHeaderAndFooter() {
        // setup() takes the activity through create, start and resume, which begins the page load
        // that page() waits on.
        String html = page(Robolectric.buildActivity(PM25Activity.class).setup().get(), R.id.pm25_webview);
        assertTrue(html, html.contains("<td>京东开发区</td><td>82</td><td>58</td>"));
        assertTrue(html, html.contains("<div class=\"top \" style=\"display:none;\">"));
        assertTrue(html, html.contains("<div class=\"footer\" style=\"display:none;\">"));
    }

    @Test
    public void weatherWebPageShowsForecast() {
        String html = page(Robolectric.buildActivity(WeatherWebActivity.class).setup().get(), R.id.web_webview);
        assertTrue(html, html.contains("<td>今天</td><td>晴转多云</td>"));
    }

    @Test
    public void weatherShowsToday() throws Exception {
        Intent weather = AppHost.serviceRow("天气");
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class, weather).setup().get();
        // The main weather panel becomes visible only once today's data has arrived, so the text
        // fields are read only after that wait.
        assertTrue(AppHost.until(() -> a.findViewById(R.id.weather_main).getVisibility() == View.VISIBLE, 10000));
        assertEquals("晴转多云", ((TextView) a.findViewById(R.id.weather_weather)).getText().toString());
        assertEquals("北风3-4级", ((TextView) a.findViewById(R.id.weather_wind)).getText().toString());
        assertEquals("12 ~ 4℃", ((TextView) a.findViewById(R.id.weather_temperature)).getText().toString());
    }

    @Test
    public void weatherTextKeepsEveryPieceTheParserHandsOver() throws Exception {
        // The row object inside the server's own table is edited, so the next request sees the
        // change and the finally block must put the old value back.
        Map<String, String> today = AppHost.server().table("weather").stream().filter(w -> "晴转多云".equals(w.get("weather"))).findFirst().get();
        today.put("weather", "晴&多云"); // the parser hands "&amp;" over as a piece of its own
        try {
            WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class, AppHost.serviceRow("天气")).setup().get();
            assertTrue(AppHost.until(() -> a.findViewById(R.id.weather_main).getVisibility() == View.VISIBLE, 10000));
            assertEquals("晴&多云", ((TextView) a.findViewById(R.id.weather_weather)).getText().toString());
        } finally {
            today.put("weather", "晴转多云");
        }
    }

    @Test
    public void weatherFailureShowsFailText() throws Exception {
        List<Map<String, String>> weather = AppHost.server().table("weather");
        // A copy of the rows is taken before the table is emptied, so the finally block can
        // restore them even when an assertion fails.
        List<Map<String, String>> kept = new java.util.ArrayList<>(weather);
        weather.clear();
        try {
            WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
            assertTrue(AppHost.until(() -> a.findViewById(R.id.weather_data_fail).getVisibility() == View.VISIBLE, 10000));
            assertEquals(View.GONE, a.findViewById(R.id.weather_overtimepross).getVisibility());
        } finally {
            weather.addAll(kept);
        }
    }

    @Test
    public void torchFollowsTheButton() {
        LightActivity a = Robolectric.buildActivity(LightActivity.class).setup().get();
        // The camera is read from the activity's private field by reflection, because the test has
        // no other handle on it.
        Camera camera = ReflectionHelpers.getField(a, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // The first click turns the torch off: the preview stops and the camera is released.
        a.findViewById(R.id.btn_light).performClick();
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        a.findViewById(R.id.btn_light).performClick();
        // The second click opens a camera again, so the field is read afresh instead of reusing
        // the released instance.
        Camera again = ReflectionHelpers.getField(a, "camera");
        assertTrue(shadowOf(again).isPreviewing());
    }

    @Test
    public void parkListOpensParkOnMap() throws Exception {
        Intent parks = AppHost.serviceRow("停车场");
        assertEquals(ParkListActivity.class.getName(), parks.getComponent().getClassName());
        ParkListActivity a = Robolectric.buildActivity(ParkListActivity.class, parks).setup().get();
        ListView list = a.findViewById(R.id.park_listview);
        // The adapter appears only once the park list has arrived, so the test waits for a
        // non-empty adapter before counting rows.
        assertTrue(AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        ListAdapter ad = list.getAdapter();
        assertEquals(2, ad.getCount());
        // Position 1 is the second park; getView with a null convertView inflates a fresh row
        // whose title and second text field are read.
        View row = ad.getView(1, null, list);
        assertEquals("陶然亭公园停车场", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("18", ((TextView) row.findViewById(R.id.tvText2)).getText().toString());
        row.findViewById(R.id.park_top).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The coordinates travel as double extras named coordinateX and coordinateY, and 0 is the
        // default, so a missing extra fails the comparison.
        assertEquals(116.378, map.getDoubleExtra("coordinateX", 0), 1e-9);
        assertEquals(39.877, map.getDoubleExtra("coordinateY", 0), 1e-9);
        // Building MapActivity from that intent checks that the map screen starts with these
        // extras without throwing.
        Robolectric.buildActivity(MapActivity.class, map).setup();
    }
}
