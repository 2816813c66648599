/*
 * Opens the map screens directly with Robolectric and checks what they draw; Screens.host and
 * Screens.locate first prepare the settings and a LocateService. Location fixes from AppHost.fix
 * drive the route search and the locate-me button. The map's zoom and centre are read back through
 * Screens. A test that adds a POI row removes it in a finally block.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve.PoiSAXHandler;

import com.baidu.mapapi.map.OverlayItem;

/** Map screens: routes with their step list, browsing with zoom and locate-me, the nearby switch menu, the payment grid. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /**
     * An explicit intent for cls; each test adds its own extras.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void routeToAPlaceWalkingThenDrivingThenByBus() throws Exception {
        Screens.host();
        Screens.locate();
        AppHost.fix(30.6572, 104.0801, "四川省成都市锦江区春熙路", null, null);
        // The end point is given in E6 microdegrees, the unit GeoPoint uses: 30674000 is 30.674°.
        BusMapActivity bus = Screens.open(BusMapActivity.class, intent(BusMapActivity.class)
                .putExtra("endLat", 30674000).putExtra("endLon", 104061000));
        ListView steps = (ListView) bus.findViewById(R.id.map_route_plan_list);
        AppHost.idle(500);
        assertNull(steps.getAdapter()); // the search waits for a fix after the screen opened
        AppHost.fix(30.6572, 104.0801, "四川省成都市锦江区春熙路", null, null);
        assertTrue(AppHost.until(() -> steps.getAdapter() != null, 5000));
        List<String> walk = Screens.rows(steps);
        assertEquals(1, walk.size());
        assertTrue(walk.get(0), walk.get(0).matches("\\[第1步  步行约\\d+米到达终点\\]"));
        // Strips the non-digits and then the leading step number: "[第1步  步行约2800米到达终点]" gives
        // "12800", and then 2800.
        int metres = Integer.parseInt(walk.get(0).replaceAll("\\D", "").substring(1));
        assertTrue("" + metres, metres > 2500 && metres < 3200); // 春熙路 to 西御街

        bus.findViewById(R.id.map_bus_title_car).performClick();
        AppHost.idle(300);
        // Car and bus must report the same distance as walking, so metres ties the three results
        // together.
        assertEquals(Arrays.asList("[第1步  驾车约" + metres + "米到达终点]"), Screens.rows(steps));
        bus.findViewById(R.id.map_bus_title_bus).performClick();
        AppHost.idle(300);
        assertEquals(Arrays.asList("[第1步  从起点出发]", "[第2步  乘车约" + metres + "米到达终点]"), Screens.rows(steps));
        assertEquals(30657200, Screens.center(bus.mapView).getLatitudeE6()); // the route starts at the fix
    }

    @Test
    public void browseZoomAndLocateMe() throws Exception {
        Screens.host();
        Screens.locate();
        // coordinateX is the longitude and coordinateY the latitude, as the centre checks show:
        // 30.6578 becomes 30657800.
        MapActivity map = Screens.open(MapActivity.class, intent(MapActivity.class)
                .putExtra("coordinateX", 104.0659).putExtra("coordinateY", 30.6578));
        assertEquals(30657800, Screens.center(map.mapView).getLatitudeE6());
        assertEquals(104065900, Screens.center(map.mapView).getLongitudeE6());
        // Starts at level 16, and one zoom-in plus two zoom-outs give 16 + 1 − 2 = 15.
        assertEquals(16f, Screens.zoom(map.mapView), 0);
        map.findViewById(R.id.map_zoomin).performClick();
        assertEquals(17f, Screens.zoom(map.mapView), 0);
        map.findViewById(R.id.map_zoomout).performClick();
        map.findViewById(R.id.map_zoomout).performClick();
        assertEquals(15f, Screens.zoom(map.mapView), 0);

        // A fix away from the current centre, so the locate button must move the centre exactly
        // onto it.
        AppHost.fix(30.6400, 104.0500, "四川省成都市锦江区春熙路", null, null);
        map.findViewById(R.id.map_imgLocate).performClick();
        assertEquals(30640000, Screens.center(map.mapView).getLatitudeE6());
        assertEquals(104050000, Screens.center(map.mapView).getLongitudeE6());
    }

    @Test
    public void switchMenuSearchesAroundItsPoint() throws Exception {
        List<Map<String, String>> pois = AppHost.server().table("pois");
        // An agency far from the Chengdu ones; the menu search must return only this row and put
        // its marker at its latitude.
        pois.add(Screens.row("PID", "91", "PN", "洪山区城管局", "PT", "3", "LAT", "30460000", "LON", "114420000", "ADR", "洪山区珞喻路", "P", "02787000000"));
        try {
            Screens.host();
            Screens.locate();
            List<GeneralSearchFragment.SearchItem> items = new ArrayList<>(Arrays.asList(
                    NearBySearchTest.cardRow("CG_ANJIAN", "城管案件"), NearBySearchTest.cardRow("CG_JIGUAN", "城管机关")));
            SwitchActivity sw = Screens.open(SwitchActivity.class, intent(SwitchActivity.class)
                    .putExtra("key", new GeneralSearchFragment.SearchItem(items, "附近", "all")).putExtra("titieName", "我的周边"));
            ListView menu = (ListView) sw.findViewById(R.id.nearby_menu_list);
            // Position 1 picks the second item of the list passed in the SearchItem.
            menu.performItemClick(null, 1, 0); // 城管机关
            assertTrue(AppHost.until(() -> sw.searchListView.getListView().getAdapter() != null, 10000));
            // only the agency within 5 km of its fixed point
            assertEquals(1, sw.searchListView.getListView().getAdapter().getCount());
            assertEquals(30460000, Screens.markers(sw.mapView).getAllItem().get(0).getPoint().getLatitudeE6());
            assertTrue(AppHost.texts(sw.mapPoiSimpleInfo), AppHost.texts(sw.mapPoiSimpleInfo).startsWith("[洪山区城管局]"));
        } finally {
            pois.removeIf(p -> "91".equals(p.get("PID")));
        }
    }

    @Test
    public void placeTextsKeepEveryPieceTheParserHandsOver() {
        // the parser hands "&amp;" over as a piece of its own
        List<?> pois = new PoiSAXHandler.POIDataSAXHandler(new ArrayList<OverlayItem>()).getBoList(
                "<rows><row><PID>92</PID><PN>A&amp;B城管局</PN><LAT>30460000</LAT><LON>114420000</LON><ADR>珞喻路1&amp;2号</ADR></row></rows>");
        // Both fields must keep every character piece, so a name handed over as "A", "&", "B城管局"
        // reads back as "A&B城管局".
        PublicPOIBO poi = (PublicPOIBO) pois.get(0);
        assertEquals("A&B城管局", poi.getPOIName());
        assertEquals("珞喻路1&2号", poi.getAddress());
        assertEquals(30460000, poi.getPoint().getLatitudeE6());
    }

    @Test
    public void paymentGrid() throws Exception {
        PayGridActivity pay = Screens.open(PayGridActivity.class, AppHost.serviceRow("生活缴费"));
        GridView grid = (GridView) pay.findViewById(R.id.gridview);
        assertEquals("[生活缴费]", AppHost.texts(pay.findViewById(R.id.config_title)));
        // Four fee cells plus two cells without text make six in the adapter; rows reads "" for a
        // cell with no texts.
        assertEquals(Arrays.asList("[水费]", "[电费]", "[燃气费]", "[取暖费]", "", ""), Screens.rows(grid));
    }
}
