/*
 * Shows one news item. onCreate binds the views, and then setContents reads the HomeNewsBO passed
 * under the "newsid" extra, fills the title, time and like button, and configures the WebView.
 * initWebView starts GetNewsContentTask, which fetches the detail JSON by id off the main thread,
 * parses it with Gson and loads the HTML body into the WebView. Exceptions in setContents are only
 * logged, while empty or unparsable responses show a "network connection failed" toast.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.netaccess.HttpClient;

import com.google.gson.Gson;

/**
 * 新闻详情
 * 
 **/
public class NewsDetailActivity extends BaseActivity
{
    private static String TAG = "[NewsDetailActivity]";

    private TextView newsTitle; // 新闻标题
    private TextView newsTime; // 新闻发布时间
    private WebView mWebView;
    private WebSettings webSettings;
    private Button backButton;
    private String human;
    /**
     * Stays -1 unless the intent carries a news item with a non-negative id.
     */
    private int newsId;
    /**
     * Read from the local database only when SysConfig.isDBdata() is true; otherwise it keeps
     * false.
     */
    private boolean giveGood = false;
    private Button goodInfoButton; /* 我赞 */
    private HomeNewsBO curNews;    // 当前点击的新闻
    private TextView newsReadCount; // 阅读数目
    /**
     * Detail endpoint. The news id is appended as the query value, and the full string goes
     * through SysConfig.getURL before the request.
     */
    private static final String URL = "http://news.example/data/json/news-detail.jsp?id=";
	/**
	 * Base URL for the loaded HTML, so relative image and link paths in the article resolve
	 * against the news site.
	 */
	public static final String BASE_PATH ="http://news.example/";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsdetailfragment);
        // initViews must run first because setContents writes into the views it looks up.
        initViews();
        setContents();
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    private void initViews()
    {
        newsTitle = (TextView) findViewById(R.id.info_views_head_title);
        newsTime = (TextView) findViewById(R.id.info_views_head_time);
        mWebView = (WebView) findViewById(R.id.webView);
        backButton = (Button) findViewById(R.id.info_news_backButton);
        goodInfoButton = (Button) findViewById(R.id.news_good_info_button);
        newsReadCount = (TextView) findViewById(R.id.news_read_count);
        // The read count is never shown on this screen.
        newsReadCount.setVisibility(View.GONE);
    }

    private void setContents()
    {
        newsId = -1;
        try
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                // The extra keyed "newsid" holds the whole serialized HomeNewsBO, not just an id.
                curNews = (HomeNewsBO) intent.getSerializableExtra("newsid");
                // An id of 0 passes this check and sets newsId, but fails the stricter check
                // below, so the screen keeps its empty title and no content is fetched.
                if (curNews != null && curNews.getViewsId() >= 0)
                {
                    // Stores the phone number of the current personal record.
                    human = new InfoPersonalDAO().queryCurinfoPersonal().getTelPhone();
                    newsId = curNews.getViewsId();
                    if (SysConfig.isDBdata())
                    {
                        giveGood = HomeNewsDAO.isSetNewsGood(newsId);
                    }
                    if (null != curNews && curNews.getViewsId() > 0)
                    {
                        newsTitle.setText(curNews.getTitle());
                        newsTime.setText("发布时间：" + HomeNewsDAO.getNeedTime(curNews.getCreateTime()));
                        initWebView(newsId);
                        // A positive count is shown in the label: a count of 5 gives "赞(5)", and 0
                        // or less gives the plain "赞".
                        if (curNews.getGoodCount() > 0)
                        {
                        	String goodCountString = String.format("赞(%d)", curNews.getGoodCount());
                            goodInfoButton.setText(goodCountString);
                        }
                        else
                        {
                            goodInfoButton.setText("赞");
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception leaves the screen only partly filled and is just logged.
            Logger.error(TAG, e.getMessage());
        }
    }
    
    
    private void initWebView(int newsId)
    {
        webSettings = mWebView.getSettings();
        // JavaScript and zoom are enabled for the article HTML, and a background colour of 0 makes
        // the WebView transparent.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        
        // The id goes to the task as its single argument. The request runs in the background and
        // the page is loaded in onPostExecute.
        new GetNewsContentTask().execute(newsId);
        
    }
    
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links tapped inside the article open in this same WebView. Returning true marks the
            // URL as handled, so no other app is asked to open it.
            view.loadUrl(url);
            return true;
        };
    }

    private class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result)
        {
            // JavaScript alerts keep the default WebChromeClient handling.
            return super.onJsAlert(view, url, message, result);
        }
    }
    
    /**
     * 根据新闻ID获取新闻内容
     * 
     * **/
    class GetNewsContentTask extends AsyncTask<Object,Object,Object>
    {

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // objects[0] is the int id passed to execute, turned into its decimal text.
            String params = objects[0].toString();
            return new HttpClient().get(SysConfig.getURL(URL+params));
        }

        @Override
        protected void onPostExecute(Object o)
        {
            // An empty response body is treated as a network failure.
            String result = o.toString();
            if (result == null || "".equals(result))
            {
                Toast.makeText(NewsDetailActivity.this, "网络连接失败!", Toast.LENGTH_SHORT).show();
                return;
            }
            Gson gson = new Gson();
            NewsDetailsJsonBO bean = null;
            try {
                // A parse error is logged and leaves bean null, so it falls into the same failure
                // toast below.
                bean = gson.fromJson(result, NewsDetailsJsonBO.class);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
            if (bean == null || bean.getDataDetail() == null) {
                Toast.makeText(NewsDetailActivity.this, "网络连接失败!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Adds a viewport and CSS that cap images and the body at 100% width, so wide article
            // images scale to the screen; the article content is appended after the opening body
            // tag.
            String sHead = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>";
            sHead += bean.getDataDetail().getContent();
            // The content is loaded as UTF-8 HTML with BASE_PATH as its base and no history URL.
            mWebView.loadDataWithBaseURL(BASE_PATH, sHead, "text/html", "utf-8", null );
        }
    }
}
