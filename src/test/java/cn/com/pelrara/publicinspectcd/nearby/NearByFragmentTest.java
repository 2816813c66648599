/*
 * Opens the nearby tab of MainActivity through AppHost.tab and checks both of its parts. The grid
 * must hold 8 entries, and the type list must show its type and sub-type names. Tapping the second
 * grid tile must start WebViewActivity, carrying the tile's title and a URL that contains /c/10/.
 */
package cn.com.pelrara.publicinspectcd.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.classification.WebViewActivity;

/** The 周边 tab: the life-service grid opens its page; the type list shows its sub types. */
@RunWith(RobolectricTestRunner.class)
public class NearByFragmentTest {

    @Test
    public void gridOpensServicePages() throws Exception {
        MainActivity main = AppHost.start();
        Fragment f = AppHost.tab(main, "nearby.NearByFragment");
        GridView grid = (GridView) f.getView().findViewById(R.id.near_by_gridview);
        assertEquals(8, grid.getAdapter().getCount());
        String list = AppHost.texts(f.getView().findViewById(R.id.near_by_list));
        // The names are matched in the bracketed form that AppHost.texts produces, and the whole
        // text is printed if the check fails.
        assertTrue(list, list.contains("[美食]") && list.contains("[川菜]") && list.contains("[青年旅社]"));
        // The click goes to the grid_item_top view of a row built for position 1, the second tile.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_item_top).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("美食", web.getStringExtra("webTitle"));
        assertTrue(web.getStringExtra("webUrl"), web.getStringExtra("webUrl").contains("/c/10/"));
    }
}
