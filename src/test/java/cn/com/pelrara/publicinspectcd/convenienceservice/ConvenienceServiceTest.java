/*
 * Checks the convenience service screens against the replacement server with a GPS fix at 30.6570,
 * 104.0665. The first test goes from the service screen through the type and sub-type lists to the
 * places list, then to its map, a marker's info box and the dial action. The second adds ten rows
 * further east to test distance order across pages and the name search, and removes them again
 * afterwards because the server's tables are shared by the tests of a run. Screens helpers open
 * screens and read rows as bracketed texts.
 */
package cn.com.pelrara.publicinspectcd.convenienceservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.Screens;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerConstance;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerListActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerSubListActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeBO;

/** Convenience services: the type lists lead to the places of a sub type near me, shown as a list and on a map. */
@RunWith(RobolectricTestRunner.class)
public class ConvenienceServiceTest {

    /**
     * Builds the sub type passed as the ServerTypeBO extra; the main type is always 1 here, and
     * only the sub id and name vary.
     */
    private static ServerTypeBO sub(int id, String name) {
        ServerTypeBO bo = new ServerTypeBO();
        bo.setMainTypeID(1);
        bo.setSubTypeID(id);
        bo.setSubTypeName(name);
        return bo;
    }

    @Test
    public void placesOfASubTypeNearMeOnListAndMap() throws Exception {
        Screens.host();
        Screens.locate();
        // The fix is the point distances are measured from, so it must be given before the screens
        // ask for a location.
        AppHost.fix(30.6570, 104.0665, "四川省成都市锦江区春熙路", null, null); // 天府广场
        ServiceActivity service = Screens.open(ServiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class));
        service.findViewById(R.id.pull_img).performClick();
        assertEquals(ServerListActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        // Tapping pull_img leaves server_mode set to 1 as well as starting the type list.
        assertEquals(1, ServerConstance.server_mode);
        ServerSubListActivity subs = Screens.open(ServerSubListActivity.class, new Intent().putExtra("ServerTypeBO", sub(0, "")));
        ListView subList = (ListView) subs.findViewById(R.id.list);
        Screens.rows(subList, 2);
        Intent places = Screens.tap(subs, subList, 0);
        assertEquals(ServicePOIItemListActivity.class.getName(), places.getComponent().getClassName());

        ServicePOIItemListActivity list = Screens.open(ServicePOIItemListActivity.class, places);
        ListView rows = (ListView) list.findViewById(R.id.list);
        // 天府广场 lies at the fix itself, so it comes before 春熙路; the rows are expected nearest
        // first.
        assertEquals(Arrays.asList("[天府广场便民服务点][地址:青羊区天府广场][电话:02886002222]",
                "[春熙路便民服务点][地址:锦江区春熙路南段][电话:02886001111]"), Screens.rows(rows, 2)); // nearest first

        list.findViewById(R.id.map).performClick();
        Intent mapIntent = shadowOf(list).getNextStartedActivity();
        ServicePOIMapActivity map = Screens.open(ServicePOIMapActivity.class, mapIntent);
        // Waits up to 5 seconds for the overlays, with no assertion; the marker count below fails
        // if they never come.
        AppHost.until(() -> !map.mapView.getOverlays().isEmpty(), 5000);
        com.baidu.mapapi.map.ItemizedOverlay<?> markers = Screens.markers(map.mapView);
        assertEquals(2, markers.getAllItem().size());
        // The map centres on the fix latitude in microdegrees: 30.6570 × 1,000,000 = 30657000.
        assertEquals(30657000, Screens.center(map.mapView).getLatitudeE6());
        // The second marker is 春熙路, in the same order as the list, so its name, address and phone
        // fill the info box.
        Screens.tapMap(map.mapView, markers.getAllItem().get(1).getPoint());
        assertEquals("[春熙路便民服务点][锦江区春熙路南段][电话：02886001111]", AppHost.texts(map.mapPoiSimpleInfo));
        map.mapPoiSimpleInfo.findViewById(R.id.map_poi_simple_info_dial).performClick();
        // The dial button starts an Intent whose data is a tel: URI with the phone number.
        assertEquals("tel:02886001111", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchAndPagingFollowTheDistanceOrder() throws Exception {
        Screens.host();
        Screens.locate();
        AppHost.fix(30.6570, 104.0665, "四川省成都市锦江区春熙路", null, null);
        List<Map<String, String>> t = AppHost.server().table("servicepois");
        // All share the fix latitude; the longitude grows by 1000 microdegrees per row, from
        // 104101000 to 104110000, so each row lies further from the fix than the one before.
        for (int i = 1; i <= 10; i++) { // further and further east
            t.add(Screens.row("PID", "" + (100 + i), "PN", "东郊服务点" + i, "LAT", "30657000", "LON", "" + (104100000 + i * 1000),
                    "ADR", "成华区", "P", "", "_main", "1", "_sub", "1"));
        }
        try {
            ServicePOIItemListActivity list = Screens.open(ServicePOIItemListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ServicePOIItemListActivity.class).putExtra("ServerTypeBO", sub(1, "便民服务点")));
            ListView rows = (ListView) list.findViewById(R.id.list);
            assertEquals(10, Screens.rows(rows, 10).size());
            AppHost.idle(300);
            // The two existing places are nearer, so positions 2 to 9 hold 东郊服务点1 to 8 and
            // position 9 must be number 8.
            assertTrue(Screens.rows(rows).get(9), Screens.rows(rows).get(9).startsWith("[东郊服务点8]"));
            ((cn.com.pelrara.publicinspectcd.widget.XListView) rows).startLoadMore();
            // The second page adds the last two east rows, 10 + 2 = 12 in all.
            assertEquals(12, Screens.rows(rows, 12).size());
            // The added rows have an empty phone field P, which the row shows as 暂无.
            assertTrue(Screens.rows(rows).get(11), Screens.rows(rows).get(11).startsWith("[东郊服务点10][地址:成华区][电话:暂无]"));

            ((EditText) list.findViewById(R.id.tel_edit)).setText("春熙");
            list.findViewById(R.id.btn_search).performClick();
            AppHost.until(() -> Screens.rows(rows).size() == 1, 10000);
            assertTrue(Screens.rows(rows).get(0).startsWith("[春熙路便民服务点]"));
        } finally {
            // The finally block removes the added rows even when an assertion fails, so later
            // tests see only the original places.
            t.removeIf(x -> x.get("PN").startsWith("东郊"));
        }
    }
}
