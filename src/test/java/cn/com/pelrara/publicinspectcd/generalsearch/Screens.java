package cn.com.pelrara.publicinspectcd.generalsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

/** Helpers of the search-area tests: settings, opening screens, reading and tapping lists and the map. */
public final class Screens {

    private Screens() {
    }

    /** The server and the settings a screen needs when MainActivity has not run (city 75). */
    public static void host() throws Exception {
        AppHost.server();
        ActivityHelper.configHelper(RuntimeEnvironment.getApplication());
        SysConfig.setNowcitycode("75");
        SysConfig.isPelraraData = true; // a start-up in an earlier test may have switched to the city server
    }

    /** A server table row with its columns in the given order (the app's SAX handlers read a row's first column first). */
    public static java.util.Map<String, String> row(String... kv) {
        java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A created LocateService as MainActivity holds it once bound (the map screens read it in onCreate). */
    public static LocateService locate() {
        MainActivity.locateService = Robolectric.buildService(LocateService.class).create().get();
        return MainActivity.locateService;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        AppHost.idle(100);
        return a;
    }

    /** The texts of the data rows of a list, as its adapter draws them. */
    public static List<String> rows(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(AppHost.texts(a.getView(i, null, list)));
        }
        return out;
    }

    /** Waits until the list has at least n data rows. */
    public static List<String> rows(AdapterView<?> list, int n) {
        AppHost.until(() -> rows(list).size() >= n, 10000);
        return rows(list);
    }

    /** Taps data row i (after the list's headers); returns the activity the screen starts, if any. */
    public static Intent tap(Activity a, ListView list, int i) {
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
        AppHost.idle(100);
        return shadowOf(a).getNextStartedActivity();
    }

    private static Object call(MapView map, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = MapView.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(map, args);
    }

    /** What the map stand-in shows: its zoom level and centre. */
    public static float zoom(MapView map) throws Exception {
        return (Float) call(map, "getZoom", new Class<?>[0]);
    }

    public static GeoPoint center(MapView map) throws Exception {
        return (GeoPoint) call(map, "getCenter", new Class<?>[0]);
    }

    /** The marker layer of a map. */
    public static com.baidu.mapapi.map.ItemizedOverlay<?> markers(MapView map) {
        for (com.baidu.mapapi.map.Overlay o : map.getOverlays()) {
            if (o instanceof com.baidu.mapapi.map.ItemizedOverlay) {
                return (com.baidu.mapapi.map.ItemizedOverlay<?>) o;
            }
        }
        throw new AssertionError("no markers");
    }

    /** Taps the map where a point is drawn. */
    public static void tapMap(MapView map, GeoPoint pt) throws Exception {
        Point p = (Point) call(map, "toPixels", new Class<?>[] { GeoPoint.class }, pt);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        AppHost.idle(600);
    }
}
