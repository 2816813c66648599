/*
 * Fetches a weather forecast as XML on a background task, parses it with WeatherSAXHandler and
 * shows the first day's entry in fixed text views. initData starts the task. doInBackground calls
 * fetchWeb, which stores the parsed lists in fields, and onPostExecute then switches the progress
 * bar, failure text and weather layout and calls renderData to read those fields. A null result
 * from fetchWeb is the one failure signal, whether the network, a null page or the parse failed.
 * onDestroy cancels the task so no UI update runs after the screen is gone.
 */
package cn.com.pelrara.publicinspectcd.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.ReadPageByURL;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class WeatherActivity extends Activity
{
    /** 客户端日志标记. */
    private static final String TAG = "[WeatherActivity]";

    /** 当前页 的 跟 view. */
    private ViewGroup view;

    /** 后退按钮. */
    private Button backButton;

    /** 网络超时进度加载进度条. */
    private ProgressBarWithText overTimeText;

    /** 网络超时的文本提示 */
    private TextView dataFailText;

    /** 天气信息布局. */
    private ViewGroup vgWeatherMain;

    /** 展示城市. */
    private TextView tvCity;

    /** 日期. */
    private TextView tvDate;

    /** 天气情况. */
    private TextView tvWeather;

    /** 风向风级. */
    private TextView tvWind;

    /** 温度. */
    private TextView tvTemperature;

    /** 异步线程对象. */
    private AsyncTask<Void, Void, String> asyTAsk;

    /** 要查询的天气URL地址. */
    private String url = "http://api.map.baidu.com/telematics/v3/weather?location=%E5%8D%97%E6%98%8C&output=xml&ak=YOUR_BAIDU_AK";

    /** 天气数据集合. */
    private List<WeatherData> listWeather = null;

    /** 天气建议集合. */
    private List<WeatherTips> listTips = null;

    /** 实现onCreate()方法. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every findViewById there searches this
        // content view and would return null otherwise.
        setContentView(R.layout.weather_activity);
        initViews();
        initData();
    }

    /**
     * 根据ID初始化各视图.
     */
    private void initViews()
    {
        view = (ViewGroup) findViewById(R.id.weather_top);
        backButton = (Button) findViewById(R.id.weather_backButton);
        overTimeText = (ProgressBarWithText) findViewById(R.id.weather_overtimepross);
        dataFailText = (TextView) findViewById(R.id.weather_data_fail);
        vgWeatherMain = (ViewGroup) findViewById(R.id.weather_main);
        tvCity = (TextView) findViewById(R.id.weather_city);
        tvDate = (TextView) findViewById(R.id.weather_date);
        tvWeather = (TextView) findViewById(R.id.weather_weather);
        tvWind = (TextView) findViewById(R.id.weather_wind);
        tvTemperature = (TextView) findViewById(R.id.weather_temperature);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * 异步请求天气数据，成功后显示.
     */
    private void initData()
    {
        asyTAsk = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute()
            {
                // Both callbacks already run on the main thread; posting to the root view queues
                // the visibility change for a later pass of that thread.
                WeatherActivity.this.view.post(new Runnable()
                {
                    public void run()
                    {
                        overTimeText.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            protected void onPostExecute(final String result)
            {
                WeatherActivity.this.view.post(new Runnable()
                {
                    public void run()
                    {
                        overTimeText.setVisibility(View.GONE);

                        // Null means fetchWeb failed at some step; the progress bar is already
                        // hidden, so only the failure text is made visible.
                        if (result == null)
                        {
                            dataFailText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            overTimeText.setVisibility(View.GONE);
                            dataFailText.setVisibility(View.GONE);
                            vgWeatherMain.setVisibility(View.VISIBLE);

                            // renderData reads listWeather, which fetchWeb filled earlier in
                            // doInBackground of this same task, so it is only called on the
                            // success branch.
                            renderData();
                        }
                    }
                });
            }

            @Override
            protected String doInBackground(Void... params)
            {
                return fetchWeb();
            }
        };

        asyTAsk.execute();
    }

    /**
     * 还原页面元素,前提是已经成功获取到了天气数据,显示为当天 .
     */
    private void renderData()
    {
        // A successful fetch can still yield no entries, for example XML without any date element;
        // the weather layout is then visible but its views keep their layout defaults.
        if (listWeather == null || listWeather.size() == 0)
        {
            return;
        }

        //显示当天
        WeatherData data = listWeather.get(0);

        tvCity.setText("红谷滩");
        // Index 0 is the first entry the handler completed, that is the first date-to-temperature
        // group in document order.
        tvDate.setText(data.getDate());
        tvWeather.setText(data.getWeather());
        tvWind.setText(data.getWind());
        tvTemperature.setText(data.getTemperature());
    }

    /**
     * 获取天气数据并解析.
     * 
     * @return 信息字符串
     */
    private String fetchWeb()
    {
        String strResult = null;

        try
        {
            // If getPage returns null, the StringReader below throws NullPointerException. The catch
            // turns that into a null result like any other failure.
            strResult = ReadPageByURL.getPage(SysConfig.getURL(url));

            WeatherSAXHandler sAXHandler = new WeatherSAXHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            // The handler also acts as entity resolver for this parse, so external entities in the
            // response read as empty text.
            parser.parse(new InputSource(new StringReader(strResult)), sAXHandler);

            // The lists reach the fields only after a full parse; if parse throws, listWeather
            // keeps its earlier value, null on first use.
            listWeather = sAXHandler.getWeatherList();
            listTips = sAXHandler.getWeatherTips();
        }
        catch (Exception e)
        {
            Logger.warn(TAG, e.toString());

            // Resetting matters when getPage returned text but parsing threw: without it the raw
            // page would reach onPostExecute and the empty weather layout would be shown.
            strResult = null;
        }

        return strResult;
    }

    /** 正常销毁触发. */
    public void onDestroy()
    {
        super.onDestroy();

        if (asyTAsk != null)
        {
            // cancel(true) interrupts the worker, and a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so no views are touched after destroy.
            asyTAsk.cancel(true);
            asyTAsk = null;
        }
    }
}
