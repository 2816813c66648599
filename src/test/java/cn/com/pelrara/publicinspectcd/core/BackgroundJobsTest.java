/*
 * Runs the app against a replacement server and checks three kinds of background work: the home
 * report count and official lists stored after start-up, TrafficStats rows closed and reopened on
 * a connectivity change, and the traffic chart summing closed samples per day and network type.
 * Every test starts from AppHost.freshProcess, so static fields such as HomeFragment.totalNum do
 * not carry over from an earlier test. The count and at helpers serve the traffic tests: count
 * reads the TrafficStats table and at builds whole-hour timestamps relative to today.
 */
package cn.com.pelrara.publicinspectcd.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.home.HomeFragment;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.monitor.HistogramView;
import cn.com.pelrara.publicinspectcd.util.monitor.TrafficStatsActivity;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.replacementserver.ReplacementServer;

/** Background data of stage 3 (home counts, official phones and weibo), traffic recording and its chart. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @Before
    public void setUp() {
        AppHost.freshProcess();
    }

    @Test
    public void stage3FetchesHomeCountsAndOfficialLists() throws Exception {
        // Zeroed first so the wait below can only pass once the service writes a new count, not
        // because another test left a nonzero value behind.
        HomeFragment.totalNum = 0;
        // The server handle is taken before start so its tables can be compared with what the app
        // stored.
        ReplacementServer server = AppHost.server();
        AppHost.start();
        // the counts, the lists and their version are stored one after another by the service's thread
        assertTrue(AppHost.until(() -> HomeFragment.totalNum > 0
                && SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_WEIBO, "OfficialDataWeiBo").size() > 0
                && !"".equals(SharedPrefTool.getValue(SPKeys.SP_CITY_ODATA, "OfficialDataVer", "")), 10000));
        // The home count must equal the number of rows in the server's reports table.
        assertEquals(server.table("reports").size(), HomeFragment.totalNum);
        List<NameValueBO> dial = SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_DAIL, "OfficialDataDail");
        // Only official rows whose GI field is "1" reach the dial list, so its size must match
        // that filtered count.
        assertEquals(server.table("official").stream().filter(r -> "1".equals(r.get("GI"))).count(), dial.size());
        // The first dial entry and the version "3" must come through from the server unchanged.
        assertEquals("城管服务热线", dial.get(0).getName());
        assertEquals("12319", dial.get(0).getValue());
        assertEquals("3", SharedPrefTool.getValue(SPKeys.SP_CITY_ODATA, "OfficialDataVer", ""));
    }

    private static int count(String where) {
        // The where text is joined straight into the SQL, so callers pass fixed literals; count(*)
        // always yields exactly one row, so moveToFirst has a row to read.
        Cursor c = DBOpenHelper.getWritableDatabase().rawQuery("select count(*) from TrafficStats where " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void connectivityChangesCloseAndOpenTrafficRows() throws Exception {
        AppHost.start();
        // INITIAL_END opened a sample; a connectivity change closes it and opens the next
        assertTrue(AppHost.until(() -> count("endtime is null") > 0, 5000));
        // A snapshot before the broadcast: the change must close one row and open one, so closed
        // grows by one while the open count stays the same.
        int open = count("endtime is null");
        int closed = count("endtime is not null");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(AppHost.until(() -> count("endtime is not null") == closed + 1, 5000));
        assertEquals(open, count("endtime is null"));
    }

    /**
     * Returns the given hour, at minute zero, on the day daysAgo before today; seconds and
     * milliseconds keep their current values, so at(1, 2) is yesterday at 02:00 plus the current
     * seconds.
     */
    private static long at(int daysAgo, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void chartSumsClosedSamplesPerDayAndNetwork() throws Exception {
        AppHost.start();
        SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
        // The table is emptied so that only the four rows below can feed the chart.
        db.execSQL("delete from TrafficStats");
        // Each row is {daysAgo, bytes, wifi flag}: today has 4000 + 500 wifi bytes, yesterday 2048
        // mobile bytes, and two days ago 1000 wifi bytes.
        long[][] rows = {{0, 4000, 1}, {0, 500, 1}, {1, 2048, 0}, {2, 1000, 1}};
        for (long[] r : rows) {
            // Each sample starts at 01:00 and ends at 02:00 of its day, so every row is closed and
            // counts towards the chart.
            db.execSQL("insert into TrafficStats (starttime, endtime, nettype, bytes) values (?, ?, ?, ?)", new Object[] {
                    at((int) r[0], 1), at((int) r[0], 2), r[2] == 1 ? "WIFI" : "MOBILE", r[1]});
        }
        TrafficStatsActivity chart = Robolectric.buildActivity(TrafficStatsActivity.class).setup().get();
        HistogramView wifi = chart.findViewById(R.id.histogram_wifi);
        HistogramView mobile = chart.findViewById(R.id.histogram_mobile);
        // The chart loads its data in the background, so the test waits until seven daily values
        // are present.
        assertTrue(AppHost.until(() -> ((long[]) ReflectionHelpers.getField(wifi, "progress")).length == 7, 5000));
        // Index 6 is today and index 0 is six days ago: today sums to 4500 and two days ago, index
        // 4, holds 1000.
        assertArrayEquals(new long[] {0, 0, 0, 0, 1000, 0, 4500}, (long[]) ReflectionHelpers.getField(wifi, "progress"));
        // Yesterday's only sample is mobile, so it lands at index 5 of the mobile chart.
        assertEquals(2048, ((long[]) ReflectionHelpers.getField(mobile, "progress"))[5]);
        // The x-axis labels end with yesterday and today, matching indexes 5 and 6.
        String[] days = ReflectionHelpers.getField(wifi, "xWeeks");
        assertEquals("昨天", days[5]);
        assertEquals("今天", days[6]);
    }
}
