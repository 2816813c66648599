/*
 * Shows how many bytes this app used on Wi-Fi and on mobile data over the last seven days, as two
 * histograms. onCreate binds the views and gives both histograms the same seven day labels, then
 * starts LoadTrafficAsyncTask. That task records a fresh traffic snapshot and queries each day off
 * the UI thread. onPostExecute then reverses the results into oldest-first arrays and redraws both
 * charts. TrafficAdapter and showDate render one TrafficInfo as a text row.
 */
package cn.com.pelrara.publicinspectcd.util.monitor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 流量统计页面
 */
public class TrafficStatsActivity extends BaseActivity {
    private HistogramView histogramWifi;
    private HistogramView histogramMobile;
    private Button        backButton;

    /**
     * Seven x-axis labels shared by both histograms: index 0 is six days ago and index 6 is today,
     * the same order onPostExecute fills the data arrays in.
     */
    private String[]      xWeeks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_stats);

        initViews();
        // Runs after initViews because onPostExecute writes into the histogram fields that
        // initViews assigns.
        loadTrafficData();
    }

    /**
     * 因为存在数据库查询操作，放在异步线程做
     */
    private void loadTrafficData() {
        new LoadTrafficAsyncTask().execute();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        histogramWifi = (HistogramView) findViewById(R.id.histogram_wifi);
        histogramMobile = (HistogramView) findViewById(R.id.histogram_mobile);

        histogramWifi.startAnim(1);
        histogramMobile.startAnim(1);

        // Labels are computed once here, so if the activity stays open past midnight they go stale
        // while a reload still queries relative to the new day.
        xWeeks = loadXWeeks();
        histogramWifi.setxWeeks(xWeeks);
        histogramMobile.setxWeeks(xWeeks);

    }

    /**
     * Builds seven labels: the loop runs i = 6, 5, 4, 3, 2 and formats "now minus i days" as
     * MM/dd, then appends the yesterday and today strings, giving five dates followed by the two
     * words.
     */
    private String[] loadXWeeks() {
        List<String> dates = new ArrayList<String>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.CHINA);
        for (int i = 6; i >= 2; i--) {
            // A fresh Calendar each pass keeps every offset relative to now rather than
            // accumulating across iterations.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -i);
            dates.add(sdf.format(cal.getTime()));
        }
        dates.add(getString(R.string.yesterday));
        dates.add(getString(R.string.today));
        return dates.toArray(new String[] {});
    }

    /**
     * Maps a day offset to a label: 0 gives the today string, 1 gives yesterday, and any other
     * value formats now minus that many days as yyyy-MM-dd, e.g. 3 gives the full date three days
     * ago.
     */
    public String showDate(Context context, int date) {
        String dateStr = "";
        if (date == 0) {
            dateStr = context.getString(R.string.today);
        } else if (date == 1) {
            dateStr = context.getString(R.string.yesterday);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -date);
            dateStr = sdf.format(cal.getTime());
        }
        return dateStr;
    }

    /**
     * Holds the caller's list by reference, so add() appends to that same list; each row is one
     * TrafficInfo whose day offset drives its date label.
     */
    public class TrafficAdapter extends BaseAdapter {
        Context           context;
        List<TrafficInfo> dataset;

        public TrafficAdapter(Context c, List<TrafficInfo> ds) {
            context = c;
            dataset = ds;
        }

        public void add(TrafficInfo info) {
            dataset.add(info);
        }

        @Override
        public int getCount() {
            return dataset.size();
        }

        @Override
        public TrafficInfo getItem(int pos) {
            return dataset.get(pos);
        }

        @Override
        public long getItemId(int id) {
            // The position itself serves as the row id.
            return id;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new TextView is built for every call; convertView is not reused.
            TextView textView = new TextView(context);
            TrafficInfo trafficInfo = getItem(pos);

            // Two lines: the date label from showDate, then the mobile and Wi-Fi totals made
            // readable by Formatter.formatFileSize.
            textView.setText(showDate(context, trafficInfo.getDayCount()) + "\n" + context.getString(R.string.mobile_stats)
                    + ": " + Formatter.formatFileSize(context, trafficInfo.getMobileBytes()) + " "
                    + context.getString(R.string.wifi_stats) + ": "
                    + Formatter.formatFileSize(context, trafficInfo.getWifiBytes()));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(getResources().getColor(R.color.black));

            return textView;
        }
    }

    public class LoadTrafficAsyncTask extends AsyncTask<Void, Void, List<TrafficInfo>> {
        @Override
        protected List<TrafficInfo> doInBackground(Void... params) {
            // Records a snapshot first, so the interval still open from the last record is closed
            // and its bytes become visible to queryDay. STATE_VIEW then opens a new interval.
            TrafficStatsUtil.recordTrafficStats(TrafficStatsActivity.this, TrafficStatsUtil.STATE_VIEW);
            List<TrafficInfo> allStats = new ArrayList<TrafficInfo>();

            // Offsets 0 to 6 give today back to six days ago, so the list is newest first.
            for (int i = 0; i < 7; i++) {
                allStats.add(TrafficStatsUtil.queryDay(i));
            }
            return allStats;
        }

        @Override
        protected void onPostExecute(List<TrafficInfo> trafficInfos) {
            super.onPostExecute(trafficInfos);
            long[] arrayWifi = new long[7];
            long[] arrayMobile = new long[7];
            // Reverses newest-first into oldest-first to line up with xWeeks: element 0 (today)
            // goes to index 6 and element 6 goes to index 0. This relies on exactly seven items.
            int i = 6;
            for (TrafficInfo trafficInfo : trafficInfos) {
                arrayWifi[i] = trafficInfo.getWifiBytes();
                arrayMobile[i--] = trafficInfo.getMobileBytes();
            }
            histogramWifi.setProgress(arrayWifi);
            histogramWifi.invalidate();

            histogramMobile.setProgress(arrayMobile);
            histogramMobile.invalidate();
        }
    }
}
