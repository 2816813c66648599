/*
 * Exercises the unit phone directory screen. Eight rows are added to the server's unittel table so
 * the list fills a first page of ten and loads the rest on load-more. A row's phone button then
 * starts a dial intent, and a name search narrows the list. The added rows are removed in finally,
 * leaving the shared table as before.
 */
package cn.com.pelrara.publicinspectcd.unittellist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.Screens;
import cn.com.pelrara.publicinspectcd.widget.XListView;

/** The unit phone directory: pages of 10 after the last id, a name search, and dialling a row. */
@RunWith(RobolectricTestRunner.class)
public class TelListTest {

    @Test
    public void directoryPagesSearchesAndDials() throws Exception {
        Screens.host();
        List<Map<String, String>> t = AppHost.server().table("unittel");
        // Ids 5 to 12 give eight rows with an empty address and a phone of 0288800 followed by
        // 1000 plus the id; for example, id 12 gives 02888001012.
        for (int id = 5; id <= 12; id++) {
            t.add(Screens.row("ID", "" + id, "UN", "街道办事处" + id, "TEL", "0288800" + (1000 + id), "ADDRESS", ""));
        }
        try {
            TelListActivity tel = Screens.open(TelListActivity.class, new Intent());
            ListView list = (ListView) tel.findViewById(R.id.list);
            List<String> rows = Screens.rows(list, 10);
            assertEquals(10, rows.size());
            assertTrue(rows.get(0), rows.get(0).startsWith("[市城市管理委员会][电话:02887001000][地址:青羊区大石西路1号]"));
            ((XListView) list).startLoadMore();
            assertEquals(12, Screens.rows(list, 12).size());
            // The empty ADDRESS of an added row is shown as 暂无.
            assertTrue(Screens.rows(list).get(11).startsWith("[街道办事处12][电话:02888001012][地址:暂无]"));

            // The third row's phone view is clicked on a freshly inflated row, and the dial intent
            // it starts is read from the activity.
            list.getAdapter().getView(2, null, list).findViewById(R.id.telphone).performClick();
            Intent dial = shadowOf(tel).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:02884440000", dial.getDataString());

            ((EditText) tel.findViewById(R.id.tel_edit)).setText("区城市");
            tel.findViewById(R.id.btn_search).performClick();
            // The search matches part of the unit name; two rows contain 区城市, and the second is
            // checked.
            AppHost.until(() -> Screens.rows(list).size() == 2, 10000);
            assertTrue(Screens.rows(list).get(1).startsWith("[青羊区城市管理局]"));
        } finally {
            t.removeIf(x -> x.get("UN").startsWith("街道办事处"));
        }
    }
}
