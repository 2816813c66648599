/*
 * Activity that shows a web page in a WebView, taking the title and URL from the launching intent
 * under the WEBTITLE and WEBURL keys. onCreate inflates the layout, then initViews binds the
 * widgets and the back button, and initData reads the extras and loads the URL. fetchWeb downloads
 * the page text itself and hides its top and footer blocks by injecting display:none into those
 * div tags.
 */
package cn.com.pelrara.publicinspectcd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.ParserTool;
import cn.com.pelrara.publicinspectcd.util.ReadPageByURL;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;

public class BaseWebActivity extends Activity {

    private static final String TAG = "[IntroArticleActivity]";
    private ViewGroup view;

    private Button backButton;
    private TextView webTitle;
    private ProgressBarWithText overTimeText;
    private TextView dataFailText;
    private WebView webView;

    /**
     * Intent extra keys that a caller uses to pass the page title and address.
     */
    public static final String WEBTITLE="webTitle";
    public static final String WEBURL="webUrl";

    private String url;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_web_activity);
        // initViews must run first because initData writes to webTitle and webView.
        initViews();
        initData();
    }

    private void initViews() {
        view = (ViewGroup)findViewById(R.id.web_top);
        backButton = (Button) findViewById(R.id.web_backButton);
        overTimeText = (ProgressBarWithText) findViewById(R.id.web_overtimepross);
        dataFailText = (TextView) findViewById(R.id.web_data_fail);
        webView = (WebView) findViewById(R.id.web_webview);
        webTitle = (TextView)findViewById(R.id.web_title);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseWebActivity.this.finish();
            }
        });

    }

    private void initData() {
        // A missing extra yields null; a null title simply shows empty text.
        url = getIntent().getStringExtra(WEBURL);
        String title = getIntent().getStringExtra(WEBTITLE);

        webTitle.setText(title);

        // The WebView fetches the URL itself, so the header and footer rewriting in fetchWeb does
        // not apply to this load.
        webView.loadUrl(url);
    }

    private String fetchWeb() {
        String html = null;
        try {
            // Uses the url field, so it is only meaningful after initData has run.
            html = ReadPageByURL.getPage(url);

            // Each match needs the exact tag text, including the space after top; a page with
            // different markup passes through unchanged.
            if (html != null) {
                // 隐藏原有网页顶部
                html = ParserTool.replace("<div class=\"top \">",
                        "<div class=\"top \" style=\"display:none;\">", html);
                // 隐藏原有网页底部
                html = ParserTool.replace("<div class=\"footer\">",
                        "<div class=\"footer\" style=\"display:none;\">", html);
            }
        } catch (Exception e) {
            // Any failure is logged and reported as null, the same result as a download that
            // returned nothing.
            Logger.warn(TAG, e.toString());
            html = null;
        }

        return html;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
