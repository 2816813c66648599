/*
 * Opens NearBySearchActivity around a fix on 春熙路 with the search items that nearby card rows and
 * the radar hand on, then checks the list, the map markers and the info panel. open prepares
 * settings and a LocateService through Screens, sets the fix, starts the screen and waits up to
 * ten seconds for the list adapter. Tests then tap the panel's dial, share and route buttons and
 * check the intents they start. Extra POI rows go into the server's pois table and are removed in
 * finally blocks.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;


import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.ContentBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.share.ShareActivity;
import cn.com.pelrara.publicinspectcd.share.ShareBO;

/** Nearby public POIs of a type around the device: markers and list, info panel, dial, share and route. */
@RunWith(RobolectricTestRunner.class)
public class NearBySearchTest {

    /** The search item a nearby card row hands on (key = its content entry, skey = its layout). */
    static GeneralSearchFragment.SearchItem cardRow(String layout, String name) {
        // cardRow is also used by MapScreensTest. The display name gets "（2）" appended as on the
        // card, and the layout name is passed as the skey too.
        ContentBO bo = new ContentBO();
        bo.setLayoutname(layout);
        bo.setContentname(name);
        return new GeneralSearchFragment.SearchItem(bo, name + "（2）", layout);
    }

    private static NearBySearchActivity open(GeneralSearchFragment.SearchItem item) throws Exception {
        Screens.host();
        Screens.locate();
        AppHost.fix(30.6572, 104.0801, "四川省成都市锦江区春熙路", null, null); // 春熙路
        NearBySearchActivity a = Screens.open(NearBySearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearBySearchActivity.class).putExtra("key", item));
        // The wait's result is not checked here; each test's own assertions fail if the list never
        // filled.
        AppHost.until(() -> a.searchListView.getListView().getAdapter() != null, 10000);
        return a;
    }

    @Test
    public void agenciesNearestFirstWithPanelDialAndMarkerTap() throws Exception {
        NearBySearchActivity a = open(cardRow("CG_JIGUAN", "城管机关"));
        ListView list = a.searchListView.getListView();
        List<String> rows = Screens.rows(list);
        // The base data holds two agencies, and the nearer one comes first.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("[锦江区城市管理局][锦江区东大街100号][02884440000]"));
        assertTrue(rows.get(1), rows.get(1).startsWith("[青羊区城市管理局]"));
        assertTrue(rows.toString(), !rows.toString().contains("[到这去]")); // only toilets offer a route
        assertEquals(2, Screens.markers(a.mapView).getAllItem().size());
        // the nearest is shown first, the map centred on it
        assertEquals("[锦江区城市管理局][锦江区东大街100号][02884440000]", AppHost.texts(a.mapPoiSimpleInfo));
        assertEquals(30656000, Screens.center(a.mapView).getLatitudeE6());

        a.mapPoiSimpleInfo.findViewById(R.id.map_poi_simple_info_dial).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // The panel's dial button starts ACTION_VIEW on a tel: URI, unlike the ACTION_CALL of the
        // dial tab.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:02884440000", dial.getDataString());

        // Tapping list row 1 moves the panel to that agency, and tapping the first marker's drawn
        // position moves it back.
        Screens.tap(a, list, 1);
        assertTrue(AppHost.texts(a.mapPoiSimpleInfo).startsWith("[青羊区城市管理局]"));
        Screens.tapMap(a.mapView, Screens.markers(a.mapView).getAllItem().get(0).getPoint());
        assertTrue(AppHost.texts(a.mapPoiSimpleInfo), AppHost.texts(a.mapPoiSimpleInfo).startsWith("[锦江区城市管理局]"));
    }

    @Test
    public void agencyWithAPhoneCanBeDialledAfterOneWithout() throws Exception {
        List<Map<String, String>> pois = AppHost.server().table("pois");
        // The row has no P column and sits almost on the fix (30657200, 104080100), so it comes
        // first with no phone. The dial button must still be enabled once an agency with a phone
        // is shown.
        pois.add(Screens.row("PID", "93", "PN", "春熙路城管执勤点", "PT", "3", "LAT", "30657200", "LON", "104080100", "ADR", "春熙路中段"));
        try {
            NearBySearchActivity a = open(cardRow("CG_JIGUAN", "城管机关"));
            ListView list = a.searchListView.getListView();
            assertTrue(AppHost.texts(a.mapPoiSimpleInfo), AppHost.texts(a.mapPoiSimpleInfo).startsWith("[春熙路城管执勤点]")); // no phone
            Screens.tap(a, list, 1);
            assertTrue(AppHost.texts(a.mapPoiSimpleInfo), AppHost.texts(a.mapPoiSimpleInfo).startsWith("[锦江区城市管理局]"));
            assertTrue(a.mapPoiSimpleInfo.findViewById(R.id.map_poi_simple_info_dial).isEnabled());
        } finally {
            pois.removeIf(p -> "93".equals(p.get("PID")));
        }
    }

    @Test
    public void caseRowSharesItsDescription() throws Exception {
        NearBySearchActivity a = open(cardRow("CG_ANJIAN", "城管案件"));
        ListView list = a.searchListView.getListView();
        List<String> rows = Screens.rows(list);
        assertEquals(4, rows.size()); // events and parts (types 1, 2), nearest first
        assertTrue(rows.get(0), rows.get(0).startsWith("[春熙路占道经营][2026-11-02][已通知商户限期整改][锦江区春熙路]"));
        assertTrue(rows.get(3), rows.get(3).startsWith("[双流广场渣土洒落]"));
        assertTrue(rows.get(0), !rows.get(0).contains("[重新提交]") && !rows.get(0).contains("[删除]")); // only failed reports of 我的案件
        View row = list.getAdapter().getView(0, null, list);
        // The share button of row 0; the ShareBO title must end with the case's description after
        // a closing 】.
        row.findViewById(R.id.case_list_item_share_img).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String text = ((ShareBO) share.getSerializableExtra("ShareBO")).getTitle();
        assertTrue(text, text.endsWith("】已通知商户限期整改"));
    }

    @Test
    public void toiletOffersARouteFromTheRadarItem() throws Exception {
        List<Map<String, String>> pois = AppHost.server().table("pois");
        pois.add(Screens.row("PID", "90", "PN", "春熙路公厕", "PT", "4", "LAT", "30658000", "LON", "104081000", "ADR", "春熙路北段", "TT", "1"));
        try {
            // Type 4 matches the added row's PT. Its TT of 1 must show as the toilettype1_name
            // text in both the row and the panel.
            NearBySearchActivity a = open(new GeneralSearchFragment.SearchItem(4, "公厕", "4")); // as the radar opens a type
            String type1 = a.getString(R.string.toilettype1_name);
            assertEquals(Arrays.asList("[春熙路公厕][春熙路北段][" + type1 + "][到这去]"), Screens.rows(a.searchListView.getListView()));
            assertTrue(AppHost.texts(a.mapPoiSimpleInfo).contains(type1));
            a.mapPoiSimpleInfo.findViewById(R.id.map_poi_simple_info_navigation).performClick();
            Intent route = shadowOf(a).getNextStartedActivity();
            assertEquals(BusMapActivity.class.getName(), route.getComponent().getClassName());
            // The route intent carries the toilet's own E6 coordinates as ints.
            assertEquals(30658000, route.getIntExtra("endLat", 0));
            assertEquals(104081000, route.getIntExtra("endLon", 0));
        } finally {
            pois.removeIf(p -> "90".equals(p.get("PID")));
        }
    }

    @Test
    public void unreachableServerTellsTheSearchFailed() throws Exception {
        Screens.host();
        Screens.locate();
        AppHost.fix(30.6572, 104.0801, "四川省成都市锦江区春熙路", null, null);
        // Port 9 on the loopback address makes the request fail. pelraraURL is a static field, so
        // the change outlasts this test.
        cn.com.pelrara.publicinspectcd.util.config.SysConfig.pelraraURL = "http://127.0.0.1:9";
        NearBySearchActivity a = Screens.open(NearBySearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NearBySearchActivity.class).putExtra("key", cardRow("CG_JIGUAN", "城管机关")));
        // The failure must show as the 获取数据失败 toast, and no marker layer may be added to the map.
        assertTrue(AppHost.until(() -> "获取数据失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(a.mapView.getOverlays().stream().noneMatch(o -> o instanceof com.baidu.mapapi.map.ItemizedOverlay));
    }
}
