/*
 * Walks the work guide from main types to sub types, the processes of a sub type and a process's
 * detail, opening the Intent of each tap as the next screen through the Screens helpers. Rows are
 * read as names in brackets. The paging test adds main types 4 to 12 to the worktypes table and
 * removes them in finally by their "类型" name prefix.
 */
package cn.com.pelrara.publicinspectcd.workguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import cn.com.pelrara.publicinspectcd.widget.XListView;

/** Work guide: main types, sub types, processes of a sub type and a process's detail, from the server's guide data. */
@RunWith(RobolectricTestRunner.class)
public class WorkGuideTest {

    @Test
    public void typesSubTypesProcessesDetail() throws Exception {
        Screens.host();
        WorkGuideListActivity types = Screens.open(WorkGuideListActivity.class, new Intent());
        ListView list = (ListView) types.findViewById(R.id.list);
        assertEquals(Arrays.asList("[市容环卫]", "[市政设施]", "[园林绿化]"), Screens.rows(list, 3));

        // Row 2 is 园林绿化; the tap yields the Intent for its sub-type screen.
        Intent sub = Screens.tap(types, list, 2);
        assertEquals(WorkGuideSubListActivity.class.getName(), sub.getComponent().getClassName());
        WorkGuideSubListActivity subs = Screens.open(WorkGuideSubListActivity.class, sub);
        // The sub-type screen shows the chosen main type's name in its text field.
        assertEquals("园林绿化", ((TextView) subs.findViewById(R.id.news_edit_text)).getText().toString());
        ListView subList = (ListView) subs.findViewById(R.id.list);
        assertEquals(Arrays.asList("[树木迁移审批]"), Screens.rows(subList, 1));

        WorkProcessListActivity processes = Screens.open(WorkProcessListActivity.class, Screens.tap(subs, subList, 0));
        ListView pList = (ListView) processes.findViewById(R.id.list);
        assertEquals(Arrays.asList("[城市树木迁移许可办理]"), Screens.rows(pList, 1));

        WorkProcessDetailActivity detail = Screens.open(WorkProcessDetailActivity.class, Screens.tap(processes, pList, 0));
        TextView content = (TextView) detail.findViewById(R.id.process_content);
        assertTrue(content.getText().toString(),
                AppHost.until(() -> content.getText().toString().equals("提交迁移理由和补植方案，园林部门现场查看后审批。"), 10000));
        assertEquals("城市树木迁移许可办理", ((TextView) detail.findViewById(R.id.process_title)).getText().toString());
    }

    @Test
    public void searchAndPagingContinueAfterTheLastType() throws Exception {
        Screens.host();
        List<Map<String, String>> t = AppHost.server().table("worktypes");
        for (int mid = 4; mid <= 12; mid++) {
            // Each added row is a main type MID with one sub type SID = MID + 1; together with the
            // three seeded types this gives 12 main types.
            t.add(Screens.row("MID", "" + mid, "MN", "类型" + mid, "SID", "" + (mid + 1), "SN", "子类" + mid, "TID", "1"));
        }
        try {
            WorkGuideListActivity types = Screens.open(WorkGuideListActivity.class, new Intent());
            ListView list = (ListView) types.findViewById(R.id.list);
            assertEquals(10, Screens.rows(list, 10).size()); // a page is 10 main types
            // After idling, the list still holds 10 rows, so the second page waits for an explicit
            // load-more.
            AppHost.idle(500);
            assertEquals(10, Screens.rows(list).size());
            ((XListView) list).startLoadMore();
            assertEquals("[类型12]", Screens.rows(list, 12).get(11));
            assertEquals(12, Screens.rows(list).size());

            ((EditText) types.findViewById(R.id.tel_edit)).setText("市");
            types.findViewById(R.id.btn_search).performClick();
            // The result of until is not checked; the next assertion fails if the two rows never
            // come.
            AppHost.until(() -> Screens.rows(list).size() == 2, 10000);
            assertEquals(Arrays.asList("[市容环卫]", "[市政设施]"), Screens.rows(list));
        } finally {
            // Every row whose MN starts with 类型 is removed, which covers all the added rows.
            t.removeIf(r -> r.get("MN").startsWith("类型"));
        }
    }

    @Test
    public void unknownProcessShowsRetry() throws Exception {
        Screens.host();
        WorkProcessBO bo = new WorkProcessBO();
        // Id 99 has no process in the server's guide data, so the detail load fails and shows the
        // retry text.
        bo.setId(99);
        bo.setName("不存在的流程");
        WorkProcessDetailActivity detail = Screens.open(WorkProcessDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkProcessDetailActivity.class).putExtra("WorkProcessBO", bo));
        TextView msg = (TextView) detail.findViewById(R.id.process_msg);
        assertTrue(msg.getText().toString(), AppHost.until(() -> msg.getText().toString().equals("获取信息失败，请点击重试!"), 10000));
    }
}
