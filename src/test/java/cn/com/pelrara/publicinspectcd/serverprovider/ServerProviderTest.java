/*
 * Walks the service-provider screens against the replacement server. It opens the main type list,
 * taps the first type to reach its sub types, and taps the second sub type to reach its providers.
 * It then searches the type screen so the list narrows to one type. Each screen is built by
 * Screens from the intent the previous tap started.
 */
package cn.com.pelrara.publicinspectcd.serverprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.Screens;

/** Service providers: main types, the sub types of one, the providers of a sub type; a search narrows the types. */
@RunWith(RobolectricTestRunner.class)
public class ServerProviderTest {

    @Test
    public void typesSubTypesProviders() throws Exception {
        Screens.host();
        // server_mode is static, so it is set to 0 before the first screen is built and keeps that
        // value for every screen that follows.
        ServerConstance.server_mode = 0;
        ServerListActivity types = Screens.open(ServerListActivity.class, new Intent());
        ListView list = (ListView) types.findViewById(R.id.list);
        assertEquals(Arrays.asList("[家政服务]", "[维修服务]"), Screens.rows(list, 2));

        // Screens.tap returns the intent the tap started, so the sub type screen gets whatever
        // extras the tapped row put on it.
        ServerSubListActivity subs = Screens.open(ServerSubListActivity.class, Screens.tap(types, list, 0));
        ListView subList = (ListView) subs.findViewById(R.id.list);
        assertEquals(Arrays.asList("[保洁]", "[搬家]"), Screens.rows(subList, 2));

        Intent items = Screens.tap(subs, subList, 1);
        assertEquals(ServerItemListActivity.class.getName(), items.getComponent().getClassName());
        ServerItemListActivity providers = Screens.open(ServerItemListActivity.class, items);
        List<String> rows = Screens.rows((ListView) providers.findViewById(R.id.list), 1);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("[名称:蓉城搬家公司]"));
        assertTrue(rows.get(0), rows.get(0).endsWith("[联系人:李师傅    手机号:13800000002    电话:02885552222    服务信息:居民搬家、单位搬迁]"));

        ((EditText) types.findViewById(R.id.tel_edit)).setText("维修");
        types.findViewById(R.id.btn_search).performClick();
        // The search result arrives later, so the test polls for up to ten seconds until exactly
        // one row remains, then compares its text.
        AppHost.until(() -> Screens.rows(list).size() == 1, 10000);
        assertEquals(Arrays.asList("[维修服务]"), Screens.rows(list));
    }
}
