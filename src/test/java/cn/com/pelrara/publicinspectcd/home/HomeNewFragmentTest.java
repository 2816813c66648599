/*
 * Covers the alternative home fragment shown for the server-configured home.HomeNewFragment tab,
 * and the points ranking opened from the service list. The first test deletes the banner picture
 * the default tab cached and waits for this tab to fetch it again. It then checks that the survey
 * slide opens VoteActivity and that each of the eight tiles starts its activity. The ranking test
 * runs first with no bound user, then binds one through shared preferences and derives the
 * expected rank and first row from the server's users table.
 */
package cn.com.pelrara.publicinspectcd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.infopersonal.PersonInfoActivity;
import cn.com.pelrara.publicinspectcd.law.LawActivity;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspectcd.radar.MapRadarActivity;
import cn.com.pelrara.publicinspectcd.report.ReportActivity;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.vote.VoteActivity;
import cn.com.pelrara.publicinspectcd.widget.AdvertControl;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

/** The alternative home tab the server names (banner and eight tiles), and the points ranking. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewFragmentTest {

    @Test
    public void serverTabShowsBannerAndEightTiles() throws Exception {
        MainActivity main = AppHost.start();
        // the first tab fetched the picture by its http address; this one asks the media servlet for it
        File cached = new File(Directory.CACHE_VIEWSIMAGE.toString() + AppHost.server().baseUrl() + "/uploadfiles/n1001.png");
        // The default tab must have cached the picture before it is deleted; the idle lets that
        // tab's work settle first, so the later check sees this tab's fetch.
        assertTrue(AppHost.until(cached::isFile, 10000));
        AppHost.idle(500);
        cached.delete();
        Fragment home = AppHost.tab(main, "home.HomeNewFragment");
        assertTrue(home instanceof HomeNewFragment);
        View root = home.getView();

        AdvertControl banner = (AdvertControl) root.findViewById(R.id.home_advert);
        ViewGroup page = (ViewGroup) banner.getChildAt(0);
        // The survey slide (id -1) must be showing before the touch, since the tap opens whatever
        // slide is current.
        assertTrue(AppHost.until(() -> page.getChildCount() > 0 && page.getChildAt(0).getId() == -1, 15000));
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent vote = shadowOf(main).getNextStartedActivity();
        assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
        // The new fetch is seen once the cache file holds more than one byte.
        assertTrue(cached.getPath(), AppHost.until(() -> cached.length() > 1, 10000));

        Class<?>[] opens = { ReportActivity.class, ReportActivity.class, ReportActivity.class, MyCaseActivity.class,
                MyCaseHistroyActivity.class, PersonInfoActivity.class, LawActivity.class, MapRadarActivity.class };
        int[] icons = { R.id.home_icon1, R.id.home_icon2, R.id.home_icon3, R.id.home_icon4, R.id.home_icon5, R.id.home_icon6,
                R.id.home_icon7, R.id.home_icon8 };
        // Each click goes to the icon's parent; only the first three tiles carry item and
        // pageType, equal to their 1-based position.
        for (int i = 0; i < icons.length; i++) {
            ((View) root.findViewById(icons[i]).getParent()).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            if (i < 3) {
                assertEquals(i + 1, next.getIntExtra("item", 0));
                assertEquals(i + 1, next.getIntExtra("pageType", 0));
            }
        }
        assertEquals("问题上报", ((TextView) root.findViewById(R.id.home_text1)).getText().toString());
    }

    @Test
    public void complaintAndConsultTilesShowTheirOwnIcons() throws Exception {
        View root = AppHost.tab(AppHost.start(), "home.HomeNewFragment").getView();
        assertEquals("我要投诉", ((TextView) root.findViewById(R.id.home_text2)).getText().toString());
        // getCreatedFromResId gives the drawable resource each background came from, so the
        // complaint and consult tiles are checked against their own icons.
        assertEquals(R.drawable.home_btn_tousu, shadowOf(root.findViewById(R.id.home_icon2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.home_btn_zixun, shadowOf(root.findViewById(R.id.home_icon3).getBackground()).getCreatedFromResId());
    }

    @Test
    public void rankingListsUsersByPointsAndTheUsersOwnPlace() throws Exception {
        Intent ranking = AppHost.serviceRow("积分排行");
        assertEquals(UserListActivity.class.getName(), ranking.getComponent().getClassName());
        UserListActivity unbound = Robolectric.buildActivity(UserListActivity.class, ranking).setup().get();
        // With no bound user, the prompt asks the user to bind personal information instead of
        // showing a rank.
        assertEquals("您还未绑定个人信息，\n请在个人信息中进行设置。",
                ((TextView) unbound.findViewById(R.id.user_mark_prompt)).getText().toString());
        String phone = "13900000002";
        // The user is bound only in shared preferences; a second activity is built because the
        // first one read the unbound state during setup.
        SharedPrefTool.setValueArray("SP_USER_INFO", new String[] { "USER_INFO_NAME", "USER_INFO_PHONE" }, new String[] { "李四", phone });
        List<Map<String, String>> users = AppHost.server().table("users");
        Map<String, String> me = users.stream().filter(u -> phone.equals(u.get("CP"))).findFirst().get();
        // The rank is one more than the number of users with a strictly higher TM, so tied users
        // share the better place; two users above gives 第3名. The message shows M as stored.
        long above = users.stream().filter(u -> Double.parseDouble(u.get("TM")) > Double.parseDouble(me.get("TM"))).count();

        UserListActivity a = Robolectric.buildActivity(UserListActivity.class, ranking).setup().get();
        TextView mine = (TextView) a.findViewById(R.id.user_mark_prompt);
        String expected = "您排在第" + (above + 1) + "名,拥有积分" + me.get("M") + "分。";
        assertTrue(mine.getText().toString(), AppHost.until(() -> expected.equals(mine.getText().toString()), 10000));

        StepLoadListView list = (StepLoadListView) a.findViewById(R.id.user_list_listview);
        assertTrue(AppHost.until(() -> list.getListView().getAdapter() != null, 10000));
        ListAdapter rows = list.getListView().getAdapter();
        String first = AppHost.texts(rows.getView(0, null, list.getListView()));
        // The top user's row must start with rank 1 and show the name and phone masked as the app
        // renders them.
        assertTrue(first, first.startsWith("[第1名") && first.contains("张*") && first.contains("139****0001"));
    }
}
