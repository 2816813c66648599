/*
 * Drives MapRadarActivity from a fixed location and checks the scan result. Screens.host and
 * Screens.locate prepare the host and location, AppHost.fix sets the fix, and Screens.open
 * launches the radar. Near 春熙路 the scan ends by starting NearBySearchActivity for the first type;
 * its row lists three types with their counts, and tapping the third opens that type. With a fix
 * in Beijing the panel shows the no-data text and nothing is started.
 */
package cn.com.pelrara.publicinspectcd.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.GeneralSearchFragment.SearchItem;
import cn.com.pelrara.publicinspectcd.generalsearch.NearBySearchActivity;
import cn.com.pelrara.publicinspectcd.generalsearch.Screens;

/** The radar: POI types of the server's dictionary counted within 5 km of the fix; the first opens, a tap opens another. */
@RunWith(RobolectricTestRunner.class)
public class MapRadarTest {

    @Test
    public void scanCountsTypesAroundMeAndOpensThem() throws Exception {
        Screens.host();
        Screens.locate();
        AppHost.fix(30.6572, 104.0801, "四川省成都市锦江区春熙路", null, null); // 春熙路; the 双流 event lies 17 km away
        MapRadarActivity radar = Screens.open(MapRadarActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapRadarActivity.class));
        // nextStarted waits up to 20 s and may yield null, hence the assertNotNull with its
        // message.
        Intent first = AppHost.nextStarted(radar, 20000);
        assertNotNull("the scan ends by opening the first type", first);
        assertEquals(NearBySearchActivity.class.getName(), first.getComponent().getClassName());
        SearchItem item = (SearchItem) first.getSerializableExtra("key");
        // The first type opened carries key 1.
        assertEquals(1, item.getKey());
        assertEquals("城管事件", item.getName());

        ListView types = (ListView) radar.findViewById(R.id.map_radar_item_list);
        // One list row holds three types, each followed by its count.
        assertEquals("[城管事件][1][城管部件][2][城管机关][2]", AppHost.texts(types.getAdapter().getView(0, null, types)));
        assertTrue(AppHost.texts(radar.findViewById(R.id.map_radar_panel)).contains("扫描完成，范围5000米"));

        // map_radar_item2 is the third slot of the row; it carries key 3.
        types.getAdapter().getView(0, null, types).findViewById(R.id.map_radar_item2).performClick();
        SearchItem third = (SearchItem) shadowOf(radar).getNextStartedActivity().getSerializableExtra("key");
        assertEquals(3, third.getKey());
        assertEquals("城管机关", third.getName());
    }

    @Test
    public void nothingWithinReachOpensNothing() throws Exception {
        Screens.host();
        Screens.locate();
        AppHost.fix(39.9042, 116.4074, "四川省成都市锦江区春熙路", null, null); // Beijing: no POI within 5 km
        MapRadarActivity radar = Screens.open(MapRadarActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapRadarActivity.class));
        String noData = radar.getString(R.string.map_radar_tips_nodata);
        // The no-data text is read from resources, so the check follows the string resource.
        assertTrue(AppHost.until(() -> AppHost.texts(radar.findViewById(R.id.map_radar_panel)).contains(noData), 15000));
        // The activity started nothing at all.
        assertEquals(null, shadowOf(radar).getNextStartedActivity());
    }
}
