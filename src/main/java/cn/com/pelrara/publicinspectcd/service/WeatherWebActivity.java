/*
 * Downloads a mobile weather page on a background task, hides its top bar and footer by adding
 * display:none to their opening tags, and loads the edited HTML into a WebView. initData starts
 * the task; fetchWeb does the download and the edits off the main thread. onPostExecute shows the
 * failure text for a null result, otherwise it shows the WebView with the page. onDestroy cancels
 * the task so the callbacks do not run after the screen is gone.
 */
package cn.com.pelrara.publicinspectcd.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.ParserTool;
import cn.com.pelrara.publicinspectcd.util.ReadPageByURL;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

public class WeatherWebActivity extends Activity
{
    /** 客户端日志标记. */
    private static final String TAG = "[IntroArticleActivity]";

    /** 当前页 的 跟 view. */
    private ViewGroup view;

    /** 后退按钮. */
    private Button backButton;

    /** 网络超时进度加载进度条. */
    private ProgressBarWithText overTimeText;

    /** 网络超时的文本提示 */
    private TextView dataFailText;

    /** webView. */
    private WebView webView;

    /** 异步线程对象. */
    private AsyncTask<Void, Void, String> asyTAsk;

    /** 要查询的天气URL地址. */
    private String url = "http://wap.weather.com.cn/wap/weather/101240101.shtml";

    /** 实现onCreate()方法. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weather_web_activity);
        initViews();
        initData();
    }

    /**
     * 根据ID初始化各视图.
     */
    private void initViews()
    {
        view = (ViewGroup) findViewById(R.id.web_top);
        backButton = (Button) findViewById(R.id.web_backButton);
        overTimeText = (ProgressBarWithText) findViewById(R.id.web_overtimepross);
        dataFailText = (TextView) findViewById(R.id.web_data_fail);
        webView = (WebView) findViewById(R.id.web_webview);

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
     * 异步请求天气页面，成功后在webView中显示.
     */
    private void initData()
    {
        asyTAsk = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute()
            {
                // Posted to the root view's queue like the other callback, so the progress bar
                // appears on a later pass of the main thread.
                WeatherWebActivity.this.view.post(new Runnable()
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
                WeatherWebActivity.this.view.post(new Runnable()
                {
                    public void run()
                    {
                        overTimeText.setVisibility(View.GONE);

                        // A null result covers both a null page from getPage and any exception
                        // caught in fetchWeb.
                        if (result == null)
                        {
                            dataFailText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            overTimeText.setVisibility(View.GONE);
                            dataFailText.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            // The site root is the base URL so relative links, images and
                            // stylesheets in the page resolve against that host; the data is
                            // declared as UTF-8 HTML.
                            webView.loadDataWithBaseURL("http://wap.weather.com.cn", result, "text/html", "utf-8",
                                                        null);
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
     * 从天气网站获取天气页面.
     * 
     * @return 信息字符串
     */
    private String fetchWeb()
    {
        String strResult = null;

        try
        {
            strResult = ReadPageByURL.getPage(SysConfig.getURL(url));

            // getPage may return null; the edits run only on real page text, and null passes
            // through to onPostExecute as failure.
            if (strResult != null)
            {
                //隐藏顶部及底部footer

                String oldText = "<div class=\"top \">";
                // The marker must match the page text exactly, including the space after top; if
                // the markup differs, nothing is replaced and that bar stays visible.
                String newText = "<div class=\"top \" style=\"display:none;\">";
                strResult = ParserTool.replace(oldText, newText, strResult);

                oldText = "<div class=\"footer\">";
                newText = "<div class=\"footer\" style=\"display:none;\">";
                strResult = ParserTool.replace(oldText, newText, strResult);
            }
        }
        catch (Exception e)
        {
            Logger.warn(TAG, e.toString());
            // Nulling on exception also keeps a page that was only partly edited from being shown.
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
            // After cancel(true) AsyncTask skips onPostExecute, so the WebView is never loaded
            // once the screen is destroyed.
            asyTAsk.cancel(true);
            asyTAsk = null;
        }
    }
}
