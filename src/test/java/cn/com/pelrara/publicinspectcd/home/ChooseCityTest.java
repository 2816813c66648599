/*
 * Drives the city picker that MainActivity's home-city button starts. The picker is built from the
 * Intent MainActivity recorded, and its rows are read back as the adapter's CityBo items. Location
 * fixes are simulated by broadcasting LocateService.ACTION_LOCATE_SUCCESS from MainActivity. The
 * tests cover list order, letter and character search, the district dialog, a switch to a
 * supported city that SysConfig, shared preferences and MainActivity's tabs and label then follow,
 * and the refusal of an unsupported city.
 */
package cn.com.pelrara.publicinspectcd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.LocateService;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

/** The city picker opened from the home tab's city label, and the switch of MainActivity to the picked city. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {

    /**
     * Header rows are CyBo items too, named by their header text, so the result mixes headers and
     * cities in adapter order.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            out.add(((ChooseCityActivity.CityBo) ad.getItem(i)).getCityName());
        }
        return out;
    }

    private static void pick(ListView list, String name) {
        // lastIndexOf picks the later occurrence, so a city listed under both the hot cities and
        // its letter is clicked in the letter section; for example, 成都市 is clicked at its second
        // position.
        int pos = rows(list).lastIndexOf(name);
        // performItemClick needs a row view, so one is built from the adapter rather than taken
        // from the list, which has not been laid out.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
    }

    private static ChooseCityActivity open(MainActivity main) {
        // Under Robolectric the click only records the started Intent; the picker is then built
        // from it so it gets whatever extras MainActivity put in.
        main.findViewById(R.id.btn_back_home).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ChooseCityActivity.class, i).setup().get();
    }

    /** What LocateService broadcasts on a fix while the picker waits for one. */
    private static void located(MainActivity main, String code, String name) {
        main.sendBroadcast(new Intent(LocateService.ACTION_LOCATE_SUCCESS).putExtra("city", new ChooseCityActivity.CityBo(code, name)));
        // Idles briefly so the broadcast reaches the picker before the list is read again.
        AppHost.idle(100);
    }

    @Test
    public void listSearchLocatedCityAndSwitch() throws Exception {
        MainActivity main = AppHost.start();
        ChooseCityActivity choose = open(main);
        ListView list = (ListView) choose.findViewById(R.id.choose_city_list);
        // located-city header and row, hot cities, then the server's cities under their pinyin letter
        List<String> shown = rows(list);
        assertEquals("定位当前所在城市", shown.get(0));
        // Index 1 is the located-city row, checked after the broadcast below; from index 2 on, the
        // order must match exactly.
        assertEquals(List.of("热门城市", "南昌市", "成都市", "B", "北京市", "C", "成都市", "N", "南昌市"), shown.subList(2, shown.size()));
        located(main, "10", "北京市");
        assertEquals("北京市", rows(list).get(1));

        EditText search = (EditText) choose.findViewById(R.id.choose_city_search_content);
        // Latin letters match a city's pinyin, so "cd" leaves 成都市 just once, because search
        // results carry no section duplicates.
        search.setText("cd");
        assertEquals(List.of("成都市"), rows(list));
        search.setText("南");
        assertEquals(List.of("南昌市"), rows(list));
        search.setText("");

        // a city with districts asks which area
        pick(list, "成都市");
        // A city with districts opens an area dialog instead of switching; it is dismissed so the
        // next pick starts from the plain list.
        AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, areas.getListView().getAdapter().getCount());
        assertTrue(areas.getListView().getAdapter().getItem(1).toString().contains("双流区"));
        areas.dismiss();

        pick(list, "南昌市");
        // The picker finishes first, and the city code, saved preference, tabs and label are
        // updated after it, so each of them is polled.
        assertTrue(AppHost.until(choose::isFinishing, 10000));
        assertTrue(AppHost.until(() -> "188".equals(SysConfig.getNowcitycode()), 5000));
        assertEquals("南昌市", SysConfig.getNowcityName());
        assertEquals("188", SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_CITY_CODE", ""));
        // the tabs are those the server gives 南昌 (no city-only navs)
        assertTrue(MainActivity.btnList.stream().noneMatch(b -> "qrcodeinfo.QRCodeInfoFragment".equals(b.getClassName())));
        assertTrue(AppHost.until(() -> main.findViewById(R.id.home_city_text) != null
                && "南昌市".equals(((TextView) main.findViewById(R.id.home_city_text)).getText().toString()), 10000));
    }

    @Test
    public void searchResultsAreCityRowsAndBracketsAreText() throws Exception {
        MainActivity main = AppHost.start();
        ChooseCityActivity choose = open(main);
        ListView list = (ListView) choose.findViewById(R.id.choose_city_list);
        EditText search = (EditText) choose.findViewById(R.id.choose_city_search_content);
        search.setText("市");
        // size() > 1 makes sure index 1 exists for the row view built next, whose text must equal
        // that item's city name.
        assertTrue(rows(list).size() > 1);
        TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.choose_city_list_item);
        assertEquals(rows(list).get(1), second.getText().toString());
        // An unbalanced bracket gives an empty list rather than an error, so the query is matched
        // as plain text.
        search.setText("c(");
        assertEquals(List.of(), rows(list));
    }

    @Test
    public void unsupportedCityIsRefused() throws Exception {
        MainActivity main = AppHost.start();
        ChooseCityActivity choose = open(main);
        ListView list = (ListView) choose.findViewById(R.id.choose_city_list);
        // A fix for a city the server does not support still fills the located row, so the city
        // can be picked.
        located(main, "289", "上海市");
        pick(list, "上海市");
        assertEquals("对不起，你选择的城市暂时不支持", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        // The code stays at 75, the starting city, because the refused pick leaves SysConfig
        // unchanged.
        assertEquals("75", SysConfig.getNowcitycode());
    }
}
